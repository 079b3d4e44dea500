package com.draverel.sandago;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Encapsulates a Drawable loader
 *
 */
public final class DrawableLoader
{
	/**
	 * Loads a thumbnail from the resources with given stage id
	 * @param context The context
	 * @param id The stage id
	 * @return The thumbnail drawable
	 */
	public static Drawable loadThumbnail(Context context, String id)
	{
		Drawable thumb;
		Resources resources = context.getResources();
		
        try
        {
            // Get the drawable resource with class=drawable, name=id + "_thumb"
			int drawableId = resources.getIdentifier(id + "_thumb", "drawable", context.getPackageName());
        	thumb = resources.getDrawable(drawableId);
        }
        catch(Resources.NotFoundException e)
        {
        	// Use the dummy thumbnail otherwise
        	thumb = resources.getDrawable(R.drawable.default_thumb);
        }
        
        return thumb;
	}
}
