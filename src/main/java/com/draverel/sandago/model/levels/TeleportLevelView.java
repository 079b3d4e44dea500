/*
 * Paints the teleport glows. load keeps the vertical offset and decodes both bitmaps, and draw
 * shifts the canvas by that offset, then draws the pair once unrotated and twice rotated. save and
 * restore keep the offset from reaching later drawing.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

/**
 * Cross-fades two glow bitmaps at three places using levelState[0] from the logic, expected in
 * 0..1.
 */
public class TeleportLevelView implements LevelView {

    private int yOffset;
    private Bitmap glowOne;
    private Bitmap glowTwo;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    @Override
    public final void draw(final Canvas canvas, final FrameBuffer frameBuffer,
                           final float scale) {
        canvas.save();
        canvas.translate(0, yOffset);
        // glowTwo gets the rest of 255, so the two alphas always sum to 255; a value of 0.25 gives
        // 63 and 192.
        final int alpha1 = (int) (frameBuffer.levelState[0] * 255);
        paint.setAlpha(alpha1);
        // The positions are scaled, but the bitmaps themselves are drawn at their own size.
        canvas.drawBitmap(glowOne, 85 * scale, 268 * scale, paint);

        paint.setAlpha(255 - alpha1);
        canvas.drawBitmap(glowTwo, 85 * scale, 268 * scale, paint);

        matrix.reset();
        // postRotate turns the bitmap about its top-left corner before postTranslate moves it, so
        // the 135 degree copy pivots on that corner and then lands at (370,30) scaled.
        matrix.postRotate(45 * 3f);
        matrix.postTranslate(370 * scale, 30 * scale);
        paint.setAlpha(alpha1);
        canvas.drawBitmap(glowOne, matrix, paint);

        paint.setAlpha(255 - alpha1);
        canvas.drawBitmap(glowTwo, matrix, paint);

        matrix.reset();
        matrix.postRotate(45 * 5f);
        matrix.postTranslate(50 * scale, 130 * scale);
        paint.setAlpha(alpha1);
        canvas.drawBitmap(glowOne, matrix, paint);

        paint.setAlpha(255 - alpha1);
        canvas.drawBitmap(glowTwo, matrix, paint);
        canvas.restore();
    }

    @Override
    public final void load(final Context context, final int yOffset) {
        this.yOffset = yOffset;
        glowOne = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.teleport_glow_1);
        glowTwo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.teleport_glow_2);
    }

    @Override
    public final void release() {
        glowOne.recycle();
        glowOne = null;
        glowTwo.recycle();
        glowTwo = null;
    }
}
