/*
 * Draws three color disks side by side, choosing each disk's sprite by the index 0 to 7 that the
 * colors logic puts in levelState[0..2]. load decodes the eight sprites into fixed slots. release
 * recycles every slot that holds a bitmap and then drops the array, so draw must not run after
 * release.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class ColorsLevelView implements LevelView {
	
	/**
	 * The disk sprites are ordered to match the 0 to 7 indexes that the logic sends in levelState.
	 */
	private Bitmap[] diskBitmaps = new Bitmap[8];

	@Override
	public void load(Context context, int offset) {
		// Load disk sprites
		Resources resources = context.getResources();
		diskBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_red);
		diskBitmaps[1] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_blue);
		diskBitmaps[2] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_green);
		diskBitmaps[3] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_orange);
		diskBitmaps[4] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_cyan);
		diskBitmaps[5] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_magenta);
		diskBitmaps[6] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_concrete);
		diskBitmaps[7] = BitmapFactory.decodeResource(resources, R.drawable.colordisk_acid);
	}

	@Override
	public void draw(Canvas canvas, FrameBuffer state, float scale) {
		// The horizontal spacing in base units. Disk i is drawn at x = (68 + 72i) * scale, so at
		// scale 1 the disks sit at 68, 140 and 212.
		int os = 72;
		for (int i = 0; i < 3; i++) {
			// Each value from levelState must be 0 to 7, or diskBitmaps throws an index error.
			int index = (int) state.levelState[i];
			// Positions are cast to int, so at fractional scales the disks snap to whole pixels.
			canvas.drawBitmap(diskBitmaps[index], (int) (68.0*scale + i*os*scale), (int) (180.0*scale), null);
		}
	}

	@Override
	public void release() {
		for (Bitmap bitmap : diskBitmaps) {
			// Slots that load never filled are still null and are skipped.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		diskBitmaps = null;
	}
}
