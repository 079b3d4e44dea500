/*
 * Draws the score tokens listed in FrameRenderer.frameBuffer as cached number images. For each
 * point it picks a cache slot from the unit and power, and on first use builds the text bitmap and
 * a blurred glow copy. It then draws the text and screens the glow over it at the point's
 * position, scaled by density. release recycles the cache; cleared slots are rebuilt on the next
 * draw that needs them.
 */
package com.draverel.sandago.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.util.ColorUtils;
import com.draverel.sandago.view.FrameRenderer;
import com.draverel.sandago.view.ViewElement;

public final class ScoreRenderer extends ViewElement {
	private Bitmap[] textures;
	private Bitmap[] shadows;
	private Paint textPaint;
	private Paint glowPaint;
	private int colors[];
	private Rect textBounds;
	private float density;

	public ScoreRenderer(Context context, Rect viewBounds) {
		super(context, viewBounds.left, viewBounds.top, viewBounds.width(),
				viewBounds.height());
		// 15 slots: three units (1, 2, 5) for each of five powers of ten.
		this.textures = new Bitmap[15];
		this.shadows = new Bitmap[15];
		density = context.getResources().getDisplayMetrics().density;
		textBounds = new Rect();
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextAlign(Align.CENTER);
		this.textPaint.setStrokeWidth(3f);
		this.textPaint.setStyle(Style.FILL_AND_STROKE);
		this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		this.glowPaint.setColor(Color.WHITE);
		
		// Indexed by power, so a point's power must be 0 to 4; the last entry is half transparent.
		this.colors = new int[] {
				Color.rgb(205, 127, 50), // bronze
				Color.rgb(191, 191, 205), // silver
				Color.rgb(255, 215, 0), // gold
				Color.WHITE,
				Color.argb(128, 150, 150, 220)
		};
		this.textPaint.setColor(Color.WHITE);
	}

	@Override
	public void drawContent(Canvas canvas, float secondsSinceLastDraw) {

		FrameBuffer frame = FrameRenderer.frameBuffer;

		if (frame.pointCount != 0) {
			for (int i = 0; i < frame.pointCount; i++) {
				int exp = frame.pointPower[i];
				int unit = frame.pointUnit[i];
				int index = 0;
				switch (unit) {
				case 1:
					index = 0;
					break;
				case 2:
					index = 1;
					break;
				case 5:
					index = 2;
					break;
				default:
					index = 0;
					break;
				}
				// Slot is the unit slot plus three per power: unit 5 at power 2 gives 2 + 6 = 8.
				index += 3 * exp;
				// Text grows 20 percent per power: power 2 gives 12 * 1.4 = 16.8 times density.
				int size = (int) (12f * density * (1 + exp * 0.2));
				// The label is unit times the power of ten, so unit 5 at power 2 reads 500.
				String text = String.valueOf((int) (unit * Math.pow(10, exp)));
				int color = colors[exp];
				final float innerPad = 5f * density;
				// Size, text and color depend only on the slot and density, so a built slot is
				// reused every frame.
				if (textures[index] == null) {

					textPaint.setTextSize(size);

					textPaint.getTextBounds(text, 0, text.length(), textBounds);
					
					// The bitmap is the measured text plus innerPad on each side. The text is
					// centered horizontally, and its baseline sits innerPad above the bottom.
					int w = (int) (textBounds.width() + 2f * innerPad);
					int hh = (int) (textBounds.height() + 2f * innerPad);
					int hw = w / 2;
					textures[index] = Bitmap.createBitmap(w, hh,
							Bitmap.Config.ARGB_8888);
					shadows[index] = Bitmap.createBitmap(w, hh,
							Bitmap.Config.ARGB_8888);
					Canvas textCanvas = new Canvas(textures[index]);
					Canvas shadowCanvas = new Canvas(shadows[index]);
					textPaint.setColor(color);
					// The first pass strokes and fills with a gradient toward dark gray to form an
					// outline; the second fills on top with a gradient toward a brighter shade.
					textPaint.setStyle(Style.FILL_AND_STROKE);
					textPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, hh,
							color, ColorUtils.toDarkGray(color), TileMode.MIRROR));
					textCanvas.drawText(text, hw, hh - innerPad, textPaint);

					textPaint.setStyle(Style.FILL);
					textPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, hh,
							color, ColorUtils.brightenColor(color), TileMode.MIRROR));
					textCanvas.drawText(text, hw, hh - innerPad, textPaint);

					// The glow copies textPaint and adds a blur of half innerPad, then draws the
					// same two passes into the shadow bitmap.
					Paint shadowPaint = new Paint(textPaint);
					shadowPaint.setMaskFilter(new BlurMaskFilter(
							innerPad / 2.0f, BlurMaskFilter.Blur.NORMAL));
					shadowPaint.setColor(color);
					shadowPaint.setStyle(Style.FILL_AND_STROKE);
					shadowPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, hh,
							color, ColorUtils.toDarkGray(color),
							TileMode.MIRROR));
					shadowCanvas.drawText(text, hw, hh - innerPad, shadowPaint);

					shadowPaint.setStyle(Style.FILL);
					shadowPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, hh,
							color, ColorUtils.brightenColor(color),
							TileMode.MIRROR));
					shadowCanvas.drawText(text, hw, hh - innerPad, shadowPaint);

				}
				int px = (int) (frame.pointX[i] * density);
				int py = (int) (frame.pointY[i] * density);
				// The point marks the image's top-left corner; the glow uses SCREEN mode, so it
				// only lightens the text below it.
				canvas.drawBitmap(textures[index], px, py, textPaint);
				canvas.drawBitmap(shadows[index], px, py, glowPaint);
			}
		}
	}
	
	public void release(){
		for(int i =0; i < textures.length;i++){
			if(textures[i] == null) continue;
			textures[i].recycle();
			textures[i] = null;
		}
		for(int i =0; i < shadows.length;i++){
			if(shadows[i] == null) continue;
			shadows[i].recycle();
			shadows[i] = null;
		}
	}

}
