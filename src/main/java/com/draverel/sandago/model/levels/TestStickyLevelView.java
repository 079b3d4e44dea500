/*
 * Draws a shine bitmap centred on the sticky level's next spawn point, fading in as the logic's
 * progress value rises. load caches the half sizes and the paint, draw reads three levelState
 * slots, and release recycles the bitmap.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class TestStickyLevelView implements LevelView {

    private int yOffset;
    private Paint p;
    private Bitmap shine;
    private int halfWidth;
    private int halfHeight;

    @Override
    public final void load(final Context context, final int yOffset) {
        this.yOffset = yOffset;
        shine = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.test_sticky_shine);
        // The bitmap is drawn at its own size, so its own half sizes centre it on the target
        // point.
        halfWidth = shine.getWidth() / 2;
        halfHeight = shine.getHeight() / 2;
        p = new Paint();
    }

    @Override
    public final void draw(final Canvas canvas, final FrameBuffer frameBuffer,
                           final float scale) {
        canvas.save();
        canvas.translate(0, yOffset);

        // Example: point (80,128) at scale 1.5 with a half width of 32 gives x = 80*2*1.5-32 =
        // 208.
        final int x = (int) frameBuffer.levelState[0];
        final int y = (int) frameBuffer.levelState[1];

        final float fade = frameBuffer.levelState[2];
        // fade is 0..1 from the logic, giving alpha 0..255.
        p.setAlpha((int) (fade * 255));

        // Grid coordinates are doubled into units, then scaled to the drawing scale.
        canvas.drawBitmap(shine,
                (x * 2) * scale - halfWidth,
                (y * 2) * scale - halfHeight,
                p);
        canvas.restore();
    }

    @Override
    public final void release() {
        shine.recycle();
        shine = null;
    }
}
