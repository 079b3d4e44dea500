package com.draverel.sandago.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Holds a bitmap with rendered text and the values used to draw it. The text
 * is measured and rendered with a {@link TextPainter} in
 * {@link #build(TextPainter, float)}; the bitmap is reused when it is large
 * enough for the new text.
 */
public final class TextBitmap {
	public boolean ready;
	public Object payload;
	public Bitmap bitmap;
	public Canvas canvas;
	public Marker marker;
	
	/**
	 * textBounds holds the measured text. bitmapBounds is the full bitmap, which may be larger
	 * after reuse.
	 */
	public Rect textBounds;
	public Rect bitmapBounds;
	public PointF origin;
	public PointF velocity;
	public float scaleSpeed;
	public float alphaSpeed;
	public float scale;
	public float alpha;
	
	private String text;
	/**
	 * Base color handed to the painter; the text stroke uses a brightened
	 * version of it.
	 */
	public int color;
	
	public TextBitmap() {
		ready = false;
		bitmap = null;
		canvas = null;
		payload = null;
		textBounds = new Rect();
		bitmapBounds = new Rect();
		origin = new PointF();
		velocity = new PointF();
	}
	
	/**
	 * @param words
	 *            The text to render in the bitmap
	 */
	public void setText(final String words) {
		// Sets the color back to black and marks the bitmap stale. Any custom color must be set
		// after this call and before build.
		text = words;
		color = Color.BLACK;
		ready = false;
	}
	
	/**
	 * setText must come first, or measuring a null text throws. The bitmap is kept if it is large
	 * enough, and replaced only when it is too small.
	 */
	public void build(TextPainter painter, float density) {
		// The padding of 15 dp is added to both width and height. At a density of 2, a text 100 by
		// 20 pixels needs a bitmap of at least 130 by 50.
		int padding = (int)(15f * density);
		
		painter.measure(textBounds, text);
		int hh = Math.abs(textBounds.height());
		int tw = Math.abs(textBounds.width());
		hh += padding;
		tw += padding;
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(tw, hh, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		} else {
			// A bitmap large enough for the text is reused.
			if (bitmap.getWidth() < tw || bitmap.getHeight() < hh) {
				bitmap.recycle();
				bitmap = null;
				canvas = null;
				bitmap = Bitmap.createBitmap(tw, hh, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
			}
		}
		ready = true;
		// Uses the real bitmap size, which may be bigger than the current text needs.
		bitmapBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		painter.render(this, color, text);
	}
	
}
