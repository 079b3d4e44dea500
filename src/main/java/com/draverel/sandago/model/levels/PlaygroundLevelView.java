/*
 * Draws one overlay bitmap for the playground level at the left edge, 265 scaled units down. load
 * decodes it, and release recycles it and clears the field, so draw needs a load with no release
 * after it.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class PlaygroundLevelView implements LevelView {

    private Bitmap overlay;

    @Override
    public final void draw(final Canvas canvas, final FrameBuffer frameBuffer,
                           final float scale) {
        canvas.drawBitmap(overlay, 0, 265 * scale, null);
    }

    @Override
    public final void load(final Context context, final int yOffset) {
        overlay = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.playground_overlay);
    }

    @Override
    public final void release() {
        overlay.recycle();
        overlay = null;
    }
}
