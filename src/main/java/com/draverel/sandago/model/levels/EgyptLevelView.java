/*
 * Draws two platform sprites whose inner edges follow the wall width the Egypt logic puts in
 * levelState[0]. The left sprite ends at width * 2 * scale, and the right sprite starts at (160 -
 * width) * 2 * scale, so each grid column counts as 2 base units.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class EgyptLevelView implements LevelView {
	
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	
	private int offsetY;
	/**
	 * The left bitmap's width in pixels, read once in load and used to line up its right edge.
	 */
	private int leftWidth;
	
	@Override
	public void load(Context context, int offset) {
		offsetY = offset;
		
		Resources resources = context.getResources();
		leftBitmap = BitmapFactory.decodeResource(resources, R.drawable.egypt_left);
		leftWidth = leftBitmap.getWidth();
		rightBitmap = BitmapFactory.decodeResource(resources, R.drawable.egypt_right);
	}

	@Override
	public void draw(Canvas canvas, FrameBuffer state, float scale) {
		canvas.save();
		canvas.translate(0, offsetY);
		float y = 120*scale;
		// Right platform
		float x = (160-state.levelState[0]) * 2 * scale;
		canvas.drawBitmap(rightBitmap, x, y, null);
		// Left platform
		x = state.levelState[0] * 2 * scale;
		// Subtracting the bitmap width places its right edge, not its left, at x. At width 20 and
		// scale 1, the left sprite ends at 40 and the right one starts at 280.
		canvas.drawBitmap(leftBitmap, x - leftWidth, y, null);
		canvas.restore();
	}

	@Override
	public void release() {
		rightBitmap.recycle();
		rightBitmap = null;
		leftBitmap.recycle();
		leftBitmap = null;
	}

}
