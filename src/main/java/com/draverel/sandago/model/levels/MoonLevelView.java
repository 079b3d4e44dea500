/*
 * Draws the moon overlay at y 314 * scale and the moon bitmap at the polygon offsets published in
 * levelState[0] and [1]. load must run before draw. release recycles both bitmaps.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class MoonLevelView implements LevelView {
    private Bitmap overlay;
    private Bitmap moon;

    @Override
    public final void draw(Canvas c, FrameBuffer fb, float scale) {
        c.drawBitmap(overlay, 0, 314 * scale, null);
        // The offsets arrive as floats and are truncated back to the logic's integer cells.
        int x = (int) fb.levelState[0];
        int y = (int) fb.levelState[1];

        // The offsets are shifted by (-23, +35) cells and then doubled and scaled. For example,
        // the start offset (-25, 60) gives (-96 * scale, 190 * scale).
        c.drawBitmap(moon, (x - 23) * 2 * scale, (y + 35) * 2 * scale, null);
    }

    @Override
    public final void load(Context context, int offsetY) {
        overlay = BitmapFactory
                .decodeResource(context.getResources(),
                        R.drawable.moon_overlay);

        moon = BitmapFactory
                .decodeResource(context.getResources(),
                        R.drawable.moon_moon);
    }

    @Override
    public final void release() {
        overlay.recycle();
        overlay = null;
        moon.recycle();
        moon = null;
    }

}
