/*
 * Draws the rotating gear teeth of the Big Ben level from two angles in radians that the logic
 * publishes: levelState[0] for the first big tooth and levelState[1] for the first small tooth.
 * Each sprite goes through the shared matrix: it is shifted out from its pivot, rotated, and then
 * moved so the pivot lands at its screen spot. The other teeth follow at 45 degree steps, matching
 * the PI/4 spacing the logic gives its teeth.
 */
package com.draverel.sandago.model.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.R;

public class BigBenLevelView implements LevelView {
	
	private Bitmap bigTeethBitmap;
	private Bitmap smallTeethBitmap;
	
	/**
	 * Half the sprite height, used to center each sprite vertically on the line it rotates about.
	 */
	private int bigTeethHalfHeight;
	private int smallTeethHalfHeight;
	
	private Matrix matrix = new Matrix();
	
	/**
	 * The vertical offset given to load. draw translates the canvas by it between save and
	 * restore, so the shift does not carry over to other drawing.
	 */
	private int offsetY;

	@Override
	public void load(Context context, int offset) {
		offsetY = offset;
		Resources resources = context.getResources();
		// Load teeth sprites
		bigTeethBitmap = BitmapFactory.decodeResource(resources, R.drawable.bigben_bigteeth);
		smallTeethBitmap = BitmapFactory.decodeResource(resources, R.drawable.bigben_smallteeth);
		// Prepare half height values
		bigTeethHalfHeight = bigTeethBitmap.getHeight() >> 1;
		smallTeethHalfHeight = smallTeethBitmap.getHeight() >> 1;
	}

	@Override
	public void draw(Canvas canvas, FrameBuffer state, float scale) {
		canvas.save();
		canvas.translate(0, offsetY);
		// Draw big teeth
		float angle = (float) (state.levelState[0] * (180.0/Math.PI));
		for (int i = 0; i < 5; i++) {
			matrix.reset();
			// The shift comes before the rotation, so the sprite swings around a point 35 scaled
			// units to its left, at its vertical middle.
			matrix.setTranslate(35*scale, -bigTeethHalfHeight);
			matrix.postRotate(angle);
			matrix.postTranslate(355*scale, 160*scale);
			// Big teeth step by -45 degrees and small teeth by +45, the same directions the logic
			// uses when it spaces them.
			angle -= 45;
			canvas.drawBitmap(bigTeethBitmap, matrix, null);
		}
		// Draw small teeth
		angle = (float) (state.levelState[1] * (180.0/Math.PI));
		for (int i = 0; i < 4; i++) {
			matrix.reset();
			matrix.setTranslate(20*scale, -smallTeethHalfHeight);
			matrix.postRotate(angle);
			matrix.postTranslate(0, 310*scale);
			angle += 45;
			canvas.drawBitmap(smallTeethBitmap, matrix, null);
		}
		canvas.restore();
	}

	@Override
	public void release() {
		bigTeethBitmap.recycle();
		bigTeethBitmap = null;
		smallTeethBitmap.recycle();
		smallTeethBitmap = null;
	}

}
