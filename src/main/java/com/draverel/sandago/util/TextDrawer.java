/*
 * Renders a string into a temporary bitmap with a light gray anti-aliased paint, copies it onto
 * the canvas at (x, y), then recycles it.
 */
package com.draverel.sandago.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class TextDrawer {

    public static void drawLabel(String text, float fontSize, Canvas canvas, float x, float y) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);

        textPaint.setStrokeWidth(1.0f);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(Color.argb(220, 210, 210, 210));

        // build bitmap
        Rect r = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), r);
        // Text bounds of 40 by 12 give a 70 by 18 bitmap; the text starts 10 px in, with its
        // baseline at the bounds height.
        Bitmap bitmap = Bitmap.createBitmap(
            (int)(r.width() * 1.5f + 10.0f),
            (int)(r.height() * 1.5f), Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(bitmap);

        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        c2.drawText(text, 10.0f, r.height(), textPaint);

        canvas.drawBitmap(bitmap, x, y, null);
        bitmap.recycle();
    }

}
