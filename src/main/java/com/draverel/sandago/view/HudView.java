/*
 * Groups the pour track, the frame preview and a game icon into one element that follows the
 * pourer horizontally. update shifts the bounds each frame, and since the track and preview are
 * drawn inside this element's translated canvas, they slide with the icon. reloadIcon swaps the
 * icon and hides the preview for good; release frees the preview layer and the icon.
 */
package com.draverel.sandago.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draverel.sandago.R;

/**
 * Track, preview and game icon display
 */
public final class HudView extends ViewElement {
    private float density;
    private TrackView trackView;
    private PreviewView previewView;
    private Bitmap icon;
    private int iconHalfWidth;
    private int offsetX;

    public HudView(Context context, Paint highlightPaint) {
        super(context, 0, 1, 320, 80);
        density = context.getResources().getDisplayMetrics().density;

        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_initial);
        iconHalfWidth = icon.getWidth() / 2;

        trackView = new TrackView(context);
        previewView = new PreviewView(context, highlightPaint);
        offsetX = (int)(160 * density);
    }

    @Override
    public final boolean update() {
        // Slide icon with the pourer position.
        int progressX = (int)(FrameRenderer.frameBuffer.pourerPosition * 320 * density);
        // The icon is drawn offsetX right of the bounds, so its center lands at progressX; e.g.
        // pourerPosition 0.5 at density 2 gives progressX 320 and bounds left 0.
        bounds.offsetTo(progressX - offsetX, bounds.top);

        return true;
    }

    @Override
    public final void drawContent(Canvas canvas, float tick) {
        trackView.draw(canvas, tick);

        previewView.draw(canvas, tick);

        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, -iconHalfWidth + offsetX, 0, null);
        }
    }

    public final void reloadIcon(Context context) {
        icon.recycle();
        icon = null;
        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_reloaded);
        previewView.hide();
    }

    public final void release() {
        previewView.release();
        if (icon != null) {
            icon.recycle();
            icon = null;
        }
    }
}
