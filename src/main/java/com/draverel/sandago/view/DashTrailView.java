/*
 * Draws a glowing trail that grows around a rounded rectangle just outside the element's bounds.
 * animateTo, fillTrail and setLength set a target and turn animation on; each drawContent then
 * moves position toward it, cuts the matching fraction of the track into segmentPath and, with
 * gradients on, recolors both glow paints. segmentPath changes only while animating, so the last
 * cut keeps being drawn after animation stops. Mode 0 also stamps a dashed outline over the whole
 * track.
 */
package com.draverel.sandago.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;

import com.draverel.sandago.util.ColorGradient;

public final class DashTrailView extends ViewElement {

    private static final int innerColor = Color.argb(255, 6, 189, 202);
    private static final int outerColor = Color.argb(255, 3, 65, 188);

    private final int mode;
    private Path trackPath;
    private Paint outerPaint;
    private Paint innerPaint;
    private Paint backPaint;
    private Paint dashPaint;
    private Path segmentPath;
    private PathMeasure trackMeasure;
    /**
     * Position units per tick unit, set to length / 0.5 so a full trail takes half a tick unit
     * whatever the length; e.g. length 10 gives 20 per unit.
     */
    private float speedScale;
    private Path dashShape;
    private ColorGradient outerGradient;
    private ColorGradient innerGradient;
    private boolean gradientEnabled;

    // animation
    private boolean animating;
    private final boolean mirror;
    /**
     * Trail length in units; position runs from 0 to this, and it sets the dash count.
     */
    private float length;
    private float position;
    private float targetPos;

    /**
     * @param bounds the rect for this element
     * @param context the application context
     * @param mode 0 also draws the dashed outline
     * @param speed the trail length, which also sets the animation speed
     * @param useGradient shift the trail colors as it fills
     * @param mirror measure progress by absolute distance and rewind once the trail is full
     */
    public DashTrailView(Rect bounds, Context context, int mode, float speed, boolean useGradient, boolean mirror) {
        super(context, bounds.left, bounds.top, bounds.width(), bounds.height());

        this.mode = mode;
        gradientEnabled = useGradient;
        this.mirror = mirror;
        speedScale = speed / 0.5f;
        length = speed;

        int w = getBounds().width();
        int h = getBounds().height();

        // Background
        backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setAlpha(64);

        // Calculate shape
        trackPath = new Path();
        // The track starts at the top middle, 4 px above the bounds, runs left around all four
        // rounded corners and ends where it began.
        trackPath.moveTo(w / 2, -4);
        trackPath.lineTo(4, -4);
        trackPath.quadTo(-4, -4, -4, 4);
        trackPath.lineTo(-4, h - 4);
        trackPath.quadTo(-4, h + 4, 4, h + 4);
        trackPath.lineTo(w - 4, h + 4);
        trackPath.quadTo(w + 4, h + 4, w + 4, h - 4);
        trackPath.lineTo(w + 4, 4);
        trackPath.quadTo(w + 4, -4, w - 4, -4);
        trackPath.lineTo(w / 2, -4);

        // A wide, heavily blurred outer stroke and a thin, lightly blurred inner stroke are drawn
        // over the same segment to form a glow around a core.
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(6.0f);
        outerPaint.setColor(outerColor);
        outerPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(2);
        innerPaint.setColor(innerColor);
        innerPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        segmentPath = new Path();
        trackMeasure = new PathMeasure(trackPath, false);

        dashShape = new Path();
        dashShape.moveTo(-1, 3);
        dashShape.lineTo(1, 3);
        dashShape.lineTo(1, -5);
        dashShape.lineTo(-1, -5);
        // Dash spacing is track length divided by length, so one dash is stamped per unit; ROTATE
        // turns each 2 by 8 px dash to follow the track.
        PathDashPathEffect effect = new PathDashPathEffect(dashShape, trackMeasure.getLength() / length, 0, PathDashPathEffect.Style.ROTATE);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setPathEffect(effect);
        dashPaint.setColor(Color.WHITE);

        buildGradients();
    }

    private void buildGradients() {
        if (gradientEnabled) {
            outerGradient = new ColorGradient(outerColor, innerColor, length);
            innerGradient = new ColorGradient(innerColor, Color.argb(255, 230, 230, 255), length);
        }
    }

    @Override
    public final void drawContent(Canvas canvas, float tick) {
        if (animating) {
            // The step is speedScale times tick; if the remaining distance is smaller, the step is
            // cut to land exactly on the target and animation stops, in either direction.
            float changeY = speedScale * tick;
            float delta = targetPos - position;
            // Mirror mode treats the distance as forward, so the trail only grows between rewinds.
            if (mirror) delta = Math.abs(delta);
            boolean increasing = delta > 0;
            if (increasing && delta < changeY) {
                // end of animation
                changeY = delta;
                animating = false;
            } else if (!increasing && delta > -changeY) {
                // end of animation
                changeY = -delta;
                animating = false;
            }
            if (increasing) {
                position += changeY;
            } else {
                position -= changeY;
            }

            if (mirror) {
                // With a target below full, mirror mode runs forward until the trail is full,
                // then jumps back to empty and runs on to the target.
                if (targetPos < length && position >= length) {
                    // rewind rapidly
                    position = 0;
                }
            }

            segmentPath.reset();
            // E.g. position 5 of length 10 cuts the first half of the track.
            float progress = position / length;
            float plen = trackMeasure.getLength();
            trackMeasure.getSegment(0, plen * progress, segmentPath, true);

            if (gradientEnabled) {
                // Both gradients span 0 to length in 64 steps, and the inner gradient's step index
                // picks the color from each.
                int index = innerGradient.stepForValue(position);
                outerPaint.setColor(outerGradient.colorAt(index));
                innerPaint.setColor(innerGradient.colorAt(index));
            }
        }

        if (mode == 0) {
            canvas.drawPath(trackPath, dashPaint);
        }
        if (position > 0 && length > 0) {
            canvas.drawPath(segmentPath, outerPaint);
            canvas.drawPath(segmentPath, innerPaint);
        }
    }

    public final void animateTo(float value) {
        // a zero-length trail is reset to empty
        if (length == 0) {
            position = 0;
            targetPos = 0;
            animating = true;
        } else {
            animating = true;
            targetPos = value;
        }
    }

    public final void fillTrail() {
        // The next draw cuts the full track once, finds no distance left and stops.
        position = length;
        targetPos = length;
        animating = true;
    }

    /**
     * Length is in seconds and sets the speed; the dash spacing and the gradients are rebuilt for
     * the new count, and secs 0 divides by zero.
     */
    public final void setLength(int secs) {
        // Comparing the int with the float length means only a real change rebuilds anything;
        // animating is set so the next draw recuts the segment in the new proportion.
        if (secs != length) {
            animating = true;

            speedScale = secs / 0.5f;
            length = secs;

            PathDashPathEffect effect = new PathDashPathEffect(dashShape, trackMeasure.getLength() / length, 0, PathDashPathEffect.Style.ROTATE);
            dashPaint.setPathEffect(effect);
            buildGradients();
        }
    }
}
