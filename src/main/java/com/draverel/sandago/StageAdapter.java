/*
 * List adapter that shows each stage of a StageList as a stage_item row and reuses rows the list
 * passes back. The first row, and any row before unlockedCount, shows the stage thumbnail and name
 * in white; the other rows show a lock image, a grey locked title and a hint. Every row shows its
 * one-based stage number. getItem and getItemId return fixed placeholders, so callers work from
 * positions.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Provides access to the stage views.
 * 
 */
public final class StageAdapter extends BaseAdapter
{
    private final StageList stages;
    private Activity activity;
    /**
     * Number of leading stages shown as unlocked; it defaults to 0, which still leaves row 0
     * unlocked. Example: with 3, rows 0 to 2 are unlocked and row 3 onward is locked.
     */
    private int unlockedCount;

    public StageAdapter(Activity activity, StageList stages)
    {
        this.activity = activity;
        this.stages   = stages;
    }

    @Override
    public final int getCount()
    {
    	return stages.getStageCount();
    }

    /**
     * Takes effect only when rows are next bound; nothing here notifies the list of the change.
     */
    public final void setUnlockedCount(int unlockedCount)
    {
        this.unlockedCount = unlockedCount;
    }

    @Override
    public final Object getItem(int i)
    {
        return null;
    }

    @Override
    public final long getItemId(int i)
    {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        RelativeLayout relativelayout = null;
        TextView titleText;
        ImageView thumbnailView;
        
        if (view == null)
        {
        	// No reusable view
            relativelayout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.stage_item, null);
        }
        else
        {
        	// We have a reusable view!
            relativelayout = (RelativeLayout)view;
        }
        
        Stage stage = stages.getStage(i);
        thumbnailView = (ImageView)relativelayout.findViewById(R.id.thumbnail);
        titleText     = (TextView)relativelayout.findViewById(R.id.title);
        TextView lockedHint = (TextView)relativelayout.findViewById(R.id.lockedHint);
        TextView stageNo    = (TextView)relativelayout.findViewById(R.id.stageNo);
        
        if(i == 0 || i < unlockedCount)
        {
            // The stage is unlocked so load its thumbnail and displays the name and stage no
        	
        	thumbnailView.setImageDrawable(DrawableLoader.loadThumbnail(this.activity, stage.getId()));
            
            titleText.setText(stage.getName());
            titleText.setTextColor(Color.WHITE);
            lockedHint.setText("");
        }
        else
        {
        	// The stage is locked so show the lock overlay

        	thumbnailView.setImageResource(R.drawable.locked_thumb);
        	
            titleText.setText(R.string.locked_title);
            titleText.setTextColor(Color.LTGRAY);
            lockedHint.setText(R.string.locked_hint);
        }

        // Shows the position plus one, so row 0 reads 1.
        stageNo.setText((new StringBuilder()).append(i + 1).toString());
        return relativelayout;
    }

    /**
     * Make sure this adapter doesn't hold a reference to the started activity
     */
    public final void detach()
    {
        // Call this only once the list will bind no more rows, since getView needs the activity to
        // inflate rows and load thumbnails.
        this.activity = null;
    }
}
