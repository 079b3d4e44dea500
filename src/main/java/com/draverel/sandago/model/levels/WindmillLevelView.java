/*
 * Decodes one blade bitmap and keeps the vertical offset in load. draw then shifts the canvas by
 * that offset and stamps the bitmap four times, a quarter turn apart, each pivoting at (160,220)
 * scaled, twice the logic's blade center (80,110).
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

/**
 * Draws four blade bitmaps rotated by the logic angle in levelState[0], radians.
 */
public class WindmillLevelView implements LevelView {

    private Bitmap blade;
    private int yOffset;
    private Matrix matrix = new Matrix();

    @Override
    public final void load(Context context, int yOffset) {
        this.yOffset = yOffset;
        blade = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.windmill_blade);
    }

    @Override
    public final void draw(final Canvas canvas,
                           final FrameBuffer frameBuffer,
                           final float scale) {
        canvas.save();
        canvas.translate(0, yOffset);
        float angle = frameBuffer.levelState[0];
        for (int i = 0; i < 4; i++) {
            matrix.reset();
            // Lifts the bitmap by its height less 3 scaled units, so it rotates about a point near
            // its bottom-left corner; an angle of pi/2 becomes 90 degrees.
            matrix.setTranslate(0, -blade.getHeight() + 3f * scale);
            // radians to degrees
            matrix.postRotate(57.29578f * angle);
            matrix.postTranslate(160 * scale, 220 * scale);
            canvas.drawBitmap(blade, matrix, null);
            angle += Math.PI / 2;
        }
        canvas.restore();
    }

    @Override
    public final void release() {
        blade.recycle();
        blade = null;
    }
}
