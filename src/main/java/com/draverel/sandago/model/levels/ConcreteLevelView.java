/*
 * Fades in a concrete bitmap as the concrete logic's spawn timer runs. levelState[0], from 0 to 1,
 * sets the paint's alpha, so the image goes from transparent to opaque before each spawn. load
 * stores the vertical offset, decodes the bitmap and creates the paint.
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

public class ConcreteLevelView implements LevelView {
	
	private Bitmap bitmap;
	private Paint paint;
	
	private int offsetY;
	
	public ConcreteLevelView() {
		
	}

	@Override
	public void load(Context context, int offset) {
		offsetY = offset;
		
		Resources resources = context.getResources();
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.concrete);
		paint = new Paint();
	}

	@Override
	public void draw(Canvas canvas, FrameBuffer state, float scale) {
		canvas.save();
		// The offset shifts only this drawing; restore removes it before anything else is drawn.
		canvas.translate(0, offsetY);
		// levelState[0] is 0 to 1, which maps to an alpha of 0 to 255.
		int alpha = (int) (state.levelState[0]*255);
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, 75*scale, 210*scale, paint);
		canvas.restore();
	}

	@Override
	public void release() {
		bitmap.recycle();
		bitmap = null;
	}

}
