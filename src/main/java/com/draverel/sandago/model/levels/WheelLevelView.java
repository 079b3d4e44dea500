/*
 * Draws the wheel overlay each frame and blinks two light bitmaps over it on random timers. The
 * timers run inside draw, so their pace follows the frame rate. load decodes all three bitmaps and
 * release recycles them.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class WheelLevelView implements LevelView {

    private Bitmap baseImage;
    private Bitmap northLight;
    private Bitmap eastLight;

    private int blinkTimer;
    private int flapTimer;
    private boolean blinkOn;
    private boolean flapOn;

    @Override
    public final void draw(final Canvas canvas, final FrameBuffer frameBuffer,
                           final float scale) {
        canvas.drawBitmap(baseImage, 37 * scale, 152 * scale, null);

        if (flapOn) {
            canvas.drawBitmap(northLight, 148 * scale, 255 * scale, null);
        }

        if (blinkOn) {
            canvas.drawBitmap(eastLight, 166 * scale, 274 * scale, null);
        }

        // The flags change after drawing, so a toggle shows from the next frame. Both flags start
        // off with their timers at 0, so the first frame shows no lights and then turns both on.
        blinkTimer--;
        flapTimer--;

        if (blinkTimer <= 0) {
            // The random wait is 0 to 29 frames; a wait of 0 expires on the next frame.
            blinkTimer = (int) (Math.random() * 30);
            blinkOn = !blinkOn;
        }

        if (flapTimer <= 0) {
            // Here the wait is 0 to 19 frames.
            flapTimer = (int) (Math.random() * 20);
            flapOn = !flapOn;
        }
    }

    @Override
    public final void load(final Context context, final int yOffset) {
        baseImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.wheel_overlay);
        northLight = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.wheel_overlay_n);
        eastLight = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.wheel_overlay_e);
    }

    @Override
    public final void release() {
        baseImage.recycle();
        baseImage = null;

        northLight.recycle();
        northLight = null;

        eastLight.recycle();
        eastLight = null;
    }

}
