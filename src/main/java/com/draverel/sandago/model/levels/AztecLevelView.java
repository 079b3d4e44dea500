/*
 * Draws the Aztec overlay: a rectangle filled with the palette color of the bonus type the logic
 * puts in levelState[0], then three decoration bitmaps. load must run before draw, because it
 * creates the paint and decodes the bitmaps. release recycles the bitmaps and leaves the fields
 * null until the next load.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draverel.sandago.R;
import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.model.ColorPalette;

public class AztecLevelView implements LevelView {

	private Paint paint;
	
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap centerBitmap;
	
	@Override
	public void draw(Canvas canvas, FrameBuffer state, float scale) {
		// levelState[0] carries the logic's bonus type, 1 to 8, used as an index into COLORS. It
		// is still 0 before the first logic update.
		int index = (int) state.levelState[0];
		paint.setColor(ColorPalette.PALETTE[index]);
		// Coordinates are base units times scale. At scale 2 the rectangle spans x 270 to 390 and
		// y 400 to 450.
		canvas.drawRect(135*scale, 200*scale, 195*scale, 225*scale, paint);
		// The bitmaps come after the rectangle, so they are drawn over it.
		canvas.drawBitmap(centerBitmap, 100*scale, 128*scale, null);
		canvas.drawBitmap(leftBitmap, 0, 223*scale, null);
		canvas.drawBitmap(rightBitmap, 272*scale, 223*scale, null);
	}

	@Override
	public void load(Context context, int offset) {
		paint = new Paint();
		
		Resources resources = context.getResources();
		centerBitmap = BitmapFactory.decodeResource(resources, R.drawable.aztec_center);
		leftBitmap = BitmapFactory.decodeResource(resources, R.drawable.aztec_left);
		rightBitmap = BitmapFactory.decodeResource(resources, R.drawable.aztec_right);
	}

	@Override
	public void release() {
		leftBitmap.recycle();
		leftBitmap = null;
		rightBitmap.recycle();
		rightBitmap = null;
		centerBitmap.recycle();
		centerBitmap = null;
	}
}
