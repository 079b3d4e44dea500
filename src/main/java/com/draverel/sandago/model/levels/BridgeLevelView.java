/*
 * Draws the two bridge leaves, rotated by the angles in levelState[0] and levelState[1] (radians,
 * set by the bridge logic), and then the towers over them. load decodes the three bitmaps and
 * creates one matrix, which both leaves reuse each frame. release recycles the bitmaps.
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

public class BridgeLevelView implements LevelView {

	private Bitmap towerBitmap;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	
	private Matrix matrix;

	@Override
	public void load(Context context, int offset) {
		Resources resources = context.getResources();
		towerBitmap = BitmapFactory.decodeResource(resources, R.drawable.bridge_towers);
		leftBitmap = BitmapFactory.decodeResource(resources, R.drawable.bridge_left);
		rightBitmap = BitmapFactory.decodeResource(resources, R.drawable.bridge_right);
		
		matrix = new Matrix();
	}

	@Override
	public void draw(Canvas canvas, FrameBuffer state, float scale) {
		// Left bridge
		matrix.reset();
		// The first translate moves the leaf's pivot point to the origin. The rotation then turns
		// the leaf about that point, and postTranslate places the pivot on screen. setTranslate
		// also replaces whatever transform the matrix held.
		matrix.setTranslate(-15*scale, -7*scale);
		// Radians are converted to degrees. An angle of 0 draws the leaf flat, and -1 radian is
		// about -57 degrees.
		matrix.postRotate((float) (state.levelState[0] * (180.0/Math.PI)));
		matrix.postTranslate(92*scale, 378*scale);
		canvas.drawBitmap(leftBitmap, matrix, null);
		// Right bridge
		matrix.reset();
		matrix.setTranslate(-13*scale, -2*scale);
		matrix.postRotate((float) (state.levelState[1] * (180.0/Math.PI)));
		matrix.postTranslate(230*scale, 387*scale);
		canvas.drawBitmap(rightBitmap, matrix, null);
		// Towers
		canvas.drawBitmap(towerBitmap, 0, 235*scale, null);
	}

	@Override
	public void release() {
		towerBitmap.recycle();
		towerBitmap = null;
		leftBitmap.recycle();
		leftBitmap = null;
		rightBitmap.recycle();
		rightBitmap = null;
	}
}
