/*
 * Base for drawable elements: the constructor turns dp position and size into pixel bounds, and
 * draw runs update, then drawContent in a canvas moved to the bounds' corner.
 */
package com.draverel.sandago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class ViewElement {

    protected final Rect bounds;
    protected final Rect baseBounds;

    protected ViewElement(Context context, int x, int y, int w, int h) {
        float density = context.getResources().getDisplayMetrics().density;
        int px = (int)(x * density);
        int py = (int)(y * density);
        // E.g. x 122, y 1, w 70, h 70 at density 2 give bounds (244, 2, 384, 142); baseBounds
        // keeps the raw arguments.
        bounds = new Rect(px, py, px + (int)(w * density), py + (int)(h * density));
        baseBounds = new Rect(x, y, w, h);
    }

    public final Rect getBounds() {
        return bounds;
    }

    public void draw(Canvas canvas, float tick) {
        update();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        drawContent(canvas, tick);
        canvas.restore();
    }

    public boolean update() { return true; }

    public abstract void drawContent(Canvas canvas, float dt);
}
