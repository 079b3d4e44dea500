/*
 * Draws the lighthouse beam overlay at (15, 278) * scale each frame. load decodes the overlay and
 * release recycles it.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

/**
 * Fades the lighthouse beam overlay with the alpha the logic publishes in levelState[0].
 */
public class LighthouseLevelView implements LevelView {
    private Bitmap overlay;
    private Paint paint = new Paint();

    @Override
    public final void draw(Canvas c, FrameBuffer fb, float scale) {
        float alpha = (fb.levelState[0]);
        // The logic publishes 0 during the pause, which still passes this test and draws the
        // overlay fully transparent.
        if (alpha >= 0) {
            // The fraction becomes a 0 to 255 alpha. For example, 0.5 gives 127 after truncation.
            paint.setAlpha((int) (alpha * 255));
            c.drawBitmap(overlay, 15 * scale, 278 * scale, paint);
        }
    }

    @Override
    public final void load(Context context, int offsetY) {
        overlay = BitmapFactory
                .decodeResource(
                        context.getResources(),
                        R.drawable.lighthouse_overlay);
    }

    @Override
    public final void release() {
        overlay.recycle();
        overlay = null;
    }

}
