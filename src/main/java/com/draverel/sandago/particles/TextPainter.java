/*
 * Draws text into a TextBitmap in three layers: a thick white outline, a blurred stroke in a
 * brightened shade of the base color, and a fill with a vertical gradient from that shade to
 * white. render also resets the bitmap's motion, so it starts opaque and full size, then fades,
 * shrinks and rises.
 */
package com.draverel.sandago.particles;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;

import com.draverel.sandago.util.ColorUtils;

import java.io.Serializable;

/**
 * Holds text drawing settings to be used during TextBitmap rendering.
 */
public final class TextPainter implements Serializable {
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint shadowPaint;
	
	public TextPainter(final float density) {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setTextSize(16f * density);
		fillPaint.setStyle(Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(7f * density);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setTextScaleX(1.2f);
		fillPaint.setTextAlign(Align.CENTER);
		// strokePaint and shadowPaint start as copies, so they share the text size, the 1.2
		// horizontal stretch and the centered alignment.
		strokePaint = new Paint(fillPaint);
		strokePaint.setStrokeWidth(5f * density);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setTextScaleX(1.2f);
		
		shadowPaint = new Paint(strokePaint);
		shadowPaint.setStyle(Style.FILL);
		shadowPaint.setMaskFilter(null);
		strokePaint.setMaskFilter(new BlurMaskFilter(2f, Blur.NORMAL));
	}
	
	/**
	 * Only fills bounds with the text extent.
	 */
	public final void measure(final Rect bounds, final String text) {
		fillPaint.getTextBounds(text, 0, text.length(), bounds);
	}
	
	/**
	 * Synchronized because the three paints are shared, and strokePaint and shadowPaint change on
	 * each call.
	 */
	public synchronized final void render(final TextBitmap text,
			final int colorBase, final String words) {
		text.bitmap.eraseColor(Color.TRANSPARENT);
		final int hlfw = text.bitmap.getWidth() / 2;
		final int hlfh = text.bitmap.getHeight() / 2;
		// The text is centered horizontally, and its baseline sits on the vertical middle.
		text.canvas.drawText(words, hlfw, hlfh, fillPaint);
		
		strokePaint.setColor(ColorUtils
				.brightenColor(colorBase));
		text.canvas.drawText(words, hlfw, hlfh, strokePaint);
		
		shadowPaint.setShader(new LinearGradient(0f, 0f, 0f, 20f, ColorUtils
				.brightenColor(colorBase), Color.WHITE, TileMode.MIRROR));
		text.canvas.drawText(words, hlfw, hlfh, shadowPaint);
		
		// At -64 per second, alpha reaches 0 in about four seconds, the same time the scale takes
		// to reach 0 at -0.25 per second.
		text.alpha = 255.0f;
		text.alphaSpeed = -64.0f;
		text.scale = 1.0f;
		text.scaleSpeed = -0.25f;
		text.velocity.set(0.0f, -100.0f);
	}
}
