/*
 * Draws two pucks above the pipes published by the pipes logic, at levelState[0] and 71 cells to
 * its right, shifted down by the load offset. The puck is red while the published timer is below
 * 150 and blue otherwise. load must run before draw, and release recycles both bitmaps.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class PipesLevelView implements LevelView {
    private Bitmap blueBall;
    private Bitmap redBall;
    private int offsetY;

    @Override
    public final void load(Context context, int appOffsetY) {
        offsetY = appOffsetY;
        Resources rez = context.getResources();
        blueBall =
            BitmapFactory.decodeResource(rez, R.drawable.pipes_puck_blue);
        redBall =
            BitmapFactory.decodeResource(rez, R.drawable.pipes_puck_red);
    }

    @Override
    public final void draw(Canvas c, FrameBuffer fb, float scale) {
        c.save();
        c.translate(0, offsetY);
        Bitmap b;
        // The logic's timer sits at or below 0 while the pipes move, so the pucks are red during
        // movement and for the last 150 calls of each rest.
        if (fb.levelState[1] < 150) {
            b = redBall;
        } else {
            b = blueBall;
        }
        // x is pipeX doubled and scaled, less 36 pixels. For example, pipeX 34 at scale 1 gives
        // 32. 24 * scale is grid row 12 doubled, minus 9 pixels.
        c.drawBitmap(b, fb.levelState[0] * scale * 2 - 36, 24 * scale - 9,
                null);
        c.drawBitmap(b, (fb.levelState[0] + 71) * scale * 2 - 36, 24 * scale
                - 9, null);
        c.restore();
    }

    @Override
    public final void release() {
        blueBall.recycle();
        redBall.recycle();
        blueBall = null;
        redBall = null;
    }

}
