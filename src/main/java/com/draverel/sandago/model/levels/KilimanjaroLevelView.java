package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

/**
 * Scrolls one overlay to the right endlessly by drawing it twice, the second copy one image width
 * behind.
 */
public class KilimanjaroLevelView implements LevelView {
    private Bitmap overlay;
    private float scrollX = 0;

    @Override
    public final void draw(Canvas canvas, FrameBuffer fb, float scale) {
        // Advances 0.1 unscaled units per frame, so the speed follows the frame rate.
        scrollX += 0.1;
        canvas.drawBitmap(overlay, scrollX * scale, 200 * scale, null);
        canvas.drawBitmap(overlay, scrollX * scale - overlay.getWidth(), 200 * scale, null);
        // Wraps once the first copy has moved one image width, where the second copy takes its
        // place; the seam is hidden if the overlay is at least as wide as the canvas.
        if (scrollX * scale > overlay.getWidth()) {
            scrollX = 0;
        }
    }

    @Override
    public final void load(Context context, int appOffsetY) {
        Resources rez = context.getResources();
        overlay = BitmapFactory.decodeResource(rez, R.drawable.kilimanjaro_overlay);
    }

    @Override
    public final void release() {
        overlay.recycle();
        overlay = null;
    }

}
