/*
 * Decodes one garden overlay bitmap in load and draws it each frame at x 0 and y 306 * scale.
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

public class GardenLevelView implements LevelView {
    private Bitmap overlay;

    @Override
    public final void draw(Canvas canvas, FrameBuffer fb, float scale) {
        // Only the y position follows the scale factor; x stays fixed at 0.
        canvas.drawBitmap(overlay, 0, 306 * scale, null);
    }

    @Override
    public final void load(Context context, int appOffsetY) {
        Resources rez = context.getResources();
        overlay = BitmapFactory
                .decodeResource(rez, R.drawable.japanese_overlay);
    }

    @Override
    public final void release() {
        overlay.recycle();
        overlay = null;
    }
}
