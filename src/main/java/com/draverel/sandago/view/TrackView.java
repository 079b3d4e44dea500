/*
 * Draws each pour recorded in the shared frame buffer as a colored stroke along a hand-built track
 * and, symmetrically, along its mirror image. The constructor builds the track in dp scaled by
 * density, mirrors it about x = 161 dp and prepares a PathMeasure for each; drawContent reads
 * pourCount entries and cuts the same distance range from both paths.
 */
package com.draverel.sandago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.model.ColorPalette;

public final class TrackView extends ViewElement {

    private float density;
    private Path segmentA;
    private Path segmentB;
    private Paint strokePaint;
    private Path basePath;
    private Path mirroredPath;
    private PathMeasure basePathMeasure;
    private PathMeasure mirroredMeasure;

    public TrackView(Context context) {
        super(context, 0, 1, 80, 160);
        density = context.getResources().getDisplayMetrics().density;

        // build the track path by hand here
        basePath = new Path();
        // The track runs from (136, 17) dp leftward, dips down to y 64 between x 99 and 49, and
        // ends at the left edge at y 15.
        basePath.moveTo(136 * density, 17 * density);
        basePath.quadTo(127 * density, 15 * density, 127 * density, 13 * density);
        basePath.lineTo(111 * density, 15 * density);
        basePath.quadTo(99 * density, 15 * density, 99 * density, 27 * density);
        basePath.lineTo(99 * density, 52 * density);
        basePath.quadTo(99 * density, 64 * density, 90 * density, 64 * density);
        basePath.lineTo(56 * density, 63 * density);
        basePath.quadTo(49 * density, 63 * density, 49 * density, 52 * density);
        basePath.lineTo(49 * density, 27 * density);
        basePath.quadTo(49 * density, 15 * density, 36 * density, 15 * density);
        basePath.lineTo(0, 15 * density);

        // mirror
        Matrix m = new Matrix();
        // Scaling by -1 then shifting by 322 dp maps x to 322 - x, so the mirrored track runs from
        // 186 dp out to 322 dp.
        m.setScale(-1, 1);
        m.postTranslate(322 * density, 0);
        mirroredPath = new Path();
        basePath.transform(m, mirroredPath);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5 * density);
        strokePaint.setColor(Color.WHITE);

        basePathMeasure = new PathMeasure();
        mirroredMeasure = new PathMeasure();
        basePathMeasure.setPath(basePath, false);
        mirroredMeasure.setPath(mirroredPath, false);

        // This second paint replaces the first, so pours are drawn 10 dp wide in the color set per
        // pour.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10 * density);

        segmentA = new Path();
        segmentB = new Path();
    }

    @Override
    public final void drawContent(Canvas canvas, float tick) {
        FrameBuffer frame = FrameRenderer.frameBuffer;

        int cnt = frame.pourCount;
        for (int i = 0; i < cnt; i++) {
            segmentA.reset();
            segmentB.reset();

            // stored values are scaled down by 4 before use
            int offset = (int)((frame.pourTimer[i] >> 2) * density);
            // E.g. pourTimer 80 and pourAmount 40 at density 2 give a segment from 40 to 60 px
            // along each path; getSegment pins distances past the end to the path length.
            int length = (int)((frame.pourAmount[i] >> 2) * density);

            // make symmetric segments
            basePathMeasure.getSegment(offset, offset + length, segmentA, true);
            mirroredMeasure.getSegment(offset, offset + length, segmentB, true);

            // pourColor has to be a valid index into the palette colors.
            strokePaint.setColor(ColorPalette.PALETTE[frame.pourColor[i]]);
            canvas.drawPath(segmentA, strokePaint);
            canvas.drawPath(segmentB, strokePaint);
        }
    }
}
