/*
 * Decodes one forest overlay bitmap in load and draws it each frame at x 0 and y 314 * scale.
 * release recycles it. load has to run before draw, because overlay is null until then.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class ForestLevelView implements LevelView {
    private Bitmap overlay;

    @Override
    public final void draw(Canvas canvas, FrameBuffer fb, float scale) {
        // Only y follows the scale factor; x stays at the left edge.
        canvas.drawBitmap(overlay, 0, 314 * scale, null);
    }

    @Override
    public final void load(Context context, int appOffsetY) {
        Resources rez = context.getResources();
        overlay = BitmapFactory
                .decodeResource(rez, R.drawable.forest_overlay);
    }

    @Override
    public final void release() {
        overlay.recycle();
        // Cleared after recycling so the recycled bitmap isn't kept around.
        overlay = null;
    }

}
