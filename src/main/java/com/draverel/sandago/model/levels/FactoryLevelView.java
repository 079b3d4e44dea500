/*
 * Draws one box bitmap per block, using the position and width pairs in levelState, and then the
 * conveyor strip, all shifted down by the offset given to load. load must run before draw. release
 * recycles all three bitmaps.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

/**
 * Draws the factory boxes from the column positions and widths that FactoryLevelLogic places in
 * levelState.
 */
public class FactoryLevelView implements LevelView {
    private Bitmap smallBox;
    private Bitmap largeBox;
    private Bitmap conveyor;
    private int offsetY;

    @Override
    public final void load(Context context, int appOffsetY) {
        offsetY = appOffsetY;
        Resources rez = context.getResources();
        smallBox =
            BitmapFactory.decodeResource(rez, R.drawable.factory_box_small);
        largeBox =
            BitmapFactory.decodeResource(rez, R.drawable.factory_box_large);
        conveyor =
            BitmapFactory.decodeResource(rez, R.drawable.factory_conveyor);
    }

    @Override
    public final void draw(Canvas canvas, FrameBuffer fb, float scale) {
        // save and translate make offsetY apply only to this view's drawing; restore undoes it at
        // the end.
        canvas.save();
        canvas.translate(0, offsetY);

        float leftX;

        float[] xp = fb.levelState;
        Bitmap box;
        for (int i = 0; i < 5; ++i) {
            // Grid cells map to two scaled pixels each. The position is moved back by one cell
            // before that doubling.
            leftX = xp[i << 1] - 1;
            int width = (int) xp[(i << 1) + 1];
            // Width 30 selects the large box; any other width, including the logic's 20, selects
            // the small one.
            if (width == 30) {
                box = largeBox;
            } else {
                box = smallBox;
            }


            // The top edge (100 - width) * 2 * scale puts the box's bottom at grid row 100. For
            // example, width 20 gives a top of 160 * scale.
            canvas.drawBitmap(box, leftX * 2 * scale,
                    (100 - width) * 2 * scale, null);

        }

        canvas.drawBitmap(conveyor, 0, 180 * scale, null);

        canvas.restore();
    }

    @Override
    public final void release() {
        conveyor.recycle();
        smallBox.recycle();
        largeBox.recycle();
        conveyor = null;
        smallBox = null;
        largeBox = null;
    }

}
