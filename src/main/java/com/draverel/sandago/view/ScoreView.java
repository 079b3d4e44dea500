/*
 * Shows a formatted number as text rendered into a private bitmap, with offset, fade and blur
 * animated by SmoothValue instances. setValue only stores new text and marks the buffer dirty;
 * drawContent advances every animation each frame and re-renders the buffer only when the text
 * changed or some animation reports it is still moving. draw adds the animated offset to the usual
 * translation.
 */
package com.draverel.sandago.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.text.DecimalFormat;

public final class ScoreView extends ViewElement {

    private final Paint.Align align;
    private Paint glowPaint;
    private Paint shadowPaint;
    private boolean dirty;

    private SmoothValue offsetX;
    private SmoothValue offsetY;
    private SmoothValue fade;
    private SmoothValue blurLevel;

    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Paint textPaint;
    private DecimalFormat formatter;
    private BlurMaskFilter[] blurFilters;

    private int lastValue = -1;
    private String text = "1234";

    protected ScoreView(final Context context, final Point pos, Paint.Align align) {
        super(context, pos.x, pos.y, 125, 25);
        this.align = align;

        // We need a bitmap buffer to render the text into.
        buffer = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);

        float textSize = context.getResources().getDisplayMetrics().density * 15.0f;
        textPaint.setTextSize(textSize);

        glowPaint = new Paint();
        glowPaint.setColor(Color.RED);
        glowPaint.setAlpha(32);

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));

        offsetX = new SmoothValue(10);
        offsetY = new SmoothValue(10);
        // Fade starts at 0, so the text is invisible until fadeIn; at 512 per tick unit it reaches
        // 255 in about half a unit.
        fade = new SmoothValue(512);
        blurLevel = new SmoothValue(20);

        // Blur filters indexed by blur level.
        blurFilters = new BlurMaskFilter[11];
        // Index 0 stays null, so blur level 0 draws with no mask filter; levels 1 to 10 blur by
        // 0.12 to 1.2, and the level must stay within 0 to 10.
        for (int i = 1; i < blurFilters.length; i++) {
            blurFilters[i] = new BlurMaskFilter(0.12f * i, BlurMaskFilter.Blur.NORMAL);
        }

        formatter = new DecimalFormat();
        // Whole numbers with locale grouping, e.g. 1234567 as 1,234,567 in an English locale.
        formatter.setGroupingUsed(true);
        formatter.setMaximumFractionDigits(0);

        // lastValue starts at -1, so this first call always formats and marks dirty.
        setValue(0);
    }

    @Override
    public final void draw(Canvas canvas, float tick) {
        update();
        canvas.save();
        canvas.translate(bounds.left + offsetX.getValue(), bounds.top + offsetY.getValue());
        drawContent(canvas, tick);
        canvas.restore();
    }

    @Override
    public final void drawContent(Canvas canvas, float tick) {
        boolean offsetInProgress = offsetX.advance(tick);
        offsetInProgress |= offsetY.advance(tick);
        boolean fadeInProgress = fade.advance(tick);
        boolean blurInProgress = blurLevel.advance(tick);

        if (dirty || offsetInProgress || fadeInProgress || blurInProgress) {
            buffer.eraseColor(0);
            textPaint.setAlpha((int) fade.getValue());
            textPaint.setMaskFilter(blurFilters[(int)blurLevel.getValue()]);
            textPaint.setTextAlign(align);

            // Right alignment anchors the text at the buffer's right edge and any other alignment
            // at x 0, with the baseline at half the buffer height.
            int x = align == Paint.Align.RIGHT
                ? buffer.getWidth()
                : 0;
            bufferCanvas.drawText(text, 0, text.length(), x, buffer.getHeight() >> 1, textPaint);
            dirty = false;
        }

        canvas.drawBitmap(buffer, 0, 0, null);
    }

    public final void setValue(final int score) {
        if (score != lastValue) {
            lastValue = score;
            // Integer.MAX_VALUE is shown as an infinity sign instead of digits.
            if (lastValue < Integer.MAX_VALUE) {
                text = formatter.format(score);
            } else {
                text = "\u221E";
            }
            dirty = true;
        }
    }

    public final void fadeIn() {
        fade.setTarget(255);
    }

    public final void release() {
        buffer.recycle();
        buffer = null;
        bufferCanvas = null;
    }
}
