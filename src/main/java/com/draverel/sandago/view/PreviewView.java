/*
 * Shows the frame buffer's small bitmap scaled into a rectangle inset 3 px right and 10 px down.
 * With a highlight paint it composites image and overlay in its own layer bitmap and copies that
 * out; without one it draws the image straight onto the canvas. hide stops all drawing for good,
 * and release frees the layer.
 */
package com.draverel.sandago.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class PreviewView extends ViewElement {

    private Bitmap layerBitmap;
    private Canvas layerCanvas;
    private Paint highlightPaint;
    private Rect destRect;
    private Paint fillPaint;
    private boolean hidden;

    protected PreviewView(Context context, Paint highlightPaint) {
        super(context, 122, 1, 70, 70);
        this.highlightPaint = highlightPaint;

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);

        // destRect has the element's pixel size, so the 70 dp square is filled, e.g. 140 by 140 px
        // at density 2.
        destRect = new Rect(3, 10, getBounds().width() + 3, getBounds().height() + 10);
        if (this.highlightPaint != null) {
            layerBitmap = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layerBitmap);
        }
    }

    @Override
    public final void drawContent(Canvas canvas, float dt) {
        if (hidden) return;

        if (highlightPaint != null) {
            // draw frame image and highlight overlay
            layerBitmap.eraseColor(Color.TRANSPARENT);
            layerCanvas.drawBitmap(FrameRenderer.frameBuffer.smallBitmap, null, destRect, null);
            layerCanvas.drawRect(destRect, highlightPaint);
            canvas.drawBitmap(layerBitmap, 0, 0, null);
        } else {
            // draw frame image directly
            canvas.drawBitmap(FrameRenderer.frameBuffer.smallBitmap, null, destRect, fillPaint);
        }
    }

    public final void hide() {
        this.hidden = true;
    }

    public final void release() {
        if (layerBitmap != null) {
            layerBitmap.recycle();
            layerBitmap = null;
        }
        layerCanvas = null;
    }
}
