/*
 * Decodes the Pisa overlay bitmap in load and draws it each frame at x 3 and y 147 * scale.
 * release recycles it. load has to run before draw, because overlay is null until then.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.R;
import com.draverel.sandago.FrameBuffer;

public class PisaLevelView implements LevelView {
    private Bitmap overlay;

    public PisaLevelView() { }

    @Override
    public final void draw(Canvas c, FrameBuffer fb, float scale) {
        // The x offset of 3 pixels is not multiplied by scale, unlike y.
        c.drawBitmap(overlay, 3, 147 * scale, null);
    }

    @Override
    public final void load(Context context, int appOffsetY) {
        Resources rez = context.getResources();
        overlay = BitmapFactory
                .decodeResource(rez, R.drawable.pisa_overlay);
    }

    @Override
    public final void release() {
        overlay.recycle();
        overlay = null;
    }

}
