/*
 * Keeps a polyline of grid points plus a copy rotated about a center, and stamps its segments into
 * the sand grid as wall cells or erases them. place, spin and setAngle recompute the rotated copy
 * from the base points, and paint feeds each rotated segment to a gap-free line routine that sets
 * cells through plot. A moving shape is redrawn by painting with draw false at the current angle,
 * spinning, then painting with draw true, so the erase covers the cells drawn before.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

public final class RotatingPolygon {

    /**
     * Unrotated points. Every rotation is computed from these, so truncation error does not build
     * up over many spins.
     */
    private int[] baseX;
    private int[] baseY;
    private int[] rotX;
    private int[] rotY;
    private int phase;
    private float angle = 0;
    /**
     * Radians added per spin. Only place sets it, to 0.01, so calling spin before place leaves the
     * angle unchanged.
     */
    private float spinSpeed;
    private int centerX = 0;
    private int centerY = 0;
    private boolean clockwise = true;
    /**
     * Total shift applied by translate. moveTo uses it to turn an absolute target into a relative
     * step.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean closed;
    private final boolean drawEdges;

    public RotatingPolygon(int[] xPoints, int[] yPoints, boolean closed) {
        // The arrays are stored, not copied, so translate also shifts the caller's arrays.
        this.baseX = xPoints;
        this.baseY = yPoints;
        this.closed = closed;
        this.rotX = new int[this.baseX.length];
        this.rotY = new int[this.baseY.length];
        for (int i = 0; i < this.baseX.length; ++i) {
            this.rotX[i] = xPoints[i];
            this.rotY[i] = yPoints[i];
        }
        this.drawEdges = false;
    }

    /**
     * Sets the pivot, the direction and the starting angle in radians, and fixes the spin rate at
     * 0.01 radians per spin.
     */
    public final void place(int x, int y, boolean clockWise, float ang) {
        this.centerX = x;
        this.centerY = y;
        this.clockwise = clockWise;
        this.spinSpeed = .01f;
        this.angle = ang;
        for (int i = 0; i < this.baseX.length; ++i) {
            // Rotation about the center, truncated toward zero by the int cast. Example: point
            // (120,110) about (80,110) at pi/2 gives dx 40 and dy 0, so x comes out near 80 and y
            // at 150.
            this.rotX[i] = (int) (Math.cos(angle) * (this.baseX[i] - this.centerX) - Math.sin(angle)
                    * (this.baseY[i] - this.centerY) + this.centerX);
            this.rotY[i] = (int) (Math.sin(angle) * (this.baseX[i] - this.centerX) + Math.cos(angle)
                    * (this.baseY[i] - this.centerY) + this.centerY);
        }
    }

    public final void spin() {
        if (this.clockwise) {
            this.angle += this.spinSpeed;
        } else {
            this.angle -= this.spinSpeed;
        }

        // Java's % keeps the sign, so colorStep lies between -7 and 7. An angle of 1.0 gives 1,
        // and clockwise then adds 3 for phase 4. Counterclockwise subtracts 3, so the phase can be
        // negative.
        int colorStep = (int) (((this.angle % (2 * Math.PI)) * 1.2f));

        this.phase = (colorStep + (this.clockwise ? 3 : -3)) % 8;

        for (int i = 0; i < this.baseX.length; ++i) {
            this.rotX[i] = (int) (Math.cos(this.angle) * (this.baseX[i] - this.centerX) - Math.sin(this.angle)
                    * (this.baseY[i] - this.centerY) + this.centerX);
            this.rotY[i] = (int) (Math.sin(this.angle) * (this.baseX[i] - this.centerX) + Math.cos(this.angle)
                    * (this.baseY[i] - this.centerY) + this.centerY);
        }

    }

    public final float getAngle() {
        return this.angle;
    }

    /**
     * Draws each segment between neighbouring rotated points with the current phase. Whether a
     * cell is stamped or erased is decided per cell by plot.
     */
    public final void paint(final SandGridModel grid,
                            boolean draw) {
        int len = this.rotX.length - 1;
        for (int i = 0; i < len; i++) {
            drawLine(rotX[i], rotY[i], rotX[i + 1], rotY[i + 1], grid, draw, this.drawEdges, this.phase);
        }
        if (this.closed) {
            // len is the last index, so this segment closes the outline; with a single point it
            // plots just that cell.
            drawLine(rotX[0], rotY[0], rotX[len], rotY[len], grid, draw, this.drawEdges, this.phase);
        }
    }

    /**
     * Runs from the center toward (spokeNum, 98), stopping at the fraction progress of the way.
     * Progress 0.5 from (80,110) to spoke 120 ends at (100,104). It plots with draw false, so
     * cells along it take plot's erase branch.
     */
    public static void drawSpoke(final int centerX,
                                 final int centerY,
                                 final int spokeNum,
                                 SandGridModel grid,
                                 final float progress) {
        drawLine(
                centerX, centerY,
                (int) (centerX + (spokeNum - centerX) * progress),
                (int) (centerY + (98 - centerY) * progress),
                grid, false, false, 0);
    }

    // Bresenham line that also plots the corner cells where the line steps diagonally,
    // so the resulting wall has no gaps for sand to slip through.
    private static void drawLine(final int startX,
                                 final int startY,
                                 final int x,
                                 final int y,
                                 final SandGridModel grid,
                                 final boolean draw,
                                 final boolean color,
                                 int phase) {
        int stepY = 1;
        int stepX = 1;
        int x0 = startX;
        int y0 = startY;

        int dX = x - x0;
        int dY = y - y0;

        plot(y0, x0, grid, draw, color, phase);

        // The step signs carry the direction, so dX and dY become magnitudes and the two loops
        // cover all eight octants.
        if (dY < 0) {
            stepY = -1;
            dY = -dY;
        }
        if (dX < 0) {
            stepX = -1;
            dX = -dX;
        }

        int d1y = dY * 2;
        int d1x = dX * 2;

        int error;
        int prevError;
        int errorTest;

        // The longer axis drives the loop, one cell per pass and dX passes in all, so the end
        // point is plotted on the last pass. Example, (0,0) to (2,1): cells (0,0), (1,0), then
        // corner (1,1), then (2,1).
        if (d1x >= d1y) {
            prevError = error = dX;
            for (int i = 0; i < dX; i++) {
                x0 += stepX;
                if ((errorTest = prevError + d1y) > d1x) {
                    y0 += stepY;

                    errorTest -= d1x;

                    // When the minor coordinate steps, the sum of the new and previous error, set
                    // against the doubled span, picks which corner cell beside the diagonal to
                    // add. On a tie, both corner cells are plotted.
                    if (errorTest + error < d1x) {
                        plot(y0 - stepY, x0, grid, draw, color, phase);
                        error = errorTest;
                    } else if (errorTest + error > d1x) {

                        plot(y0, x0 - stepX, grid, draw, color, phase);
                        error = errorTest;
                    } else {
                        plot(y0 - stepY, x0, grid, draw, color, phase);
                        plot(y0, x0 - stepX, grid, draw, color, phase);
                        error = errorTest;
                    }
                } else {
                    error = errorTest;
                }
                plot(y0, x0, grid, draw, color, phase);
                prevError = error;
            }
        } else {
            prevError = error = dY;
            for (int i = 0; i < dY; i++) {
                y0 += stepY;
                if ((errorTest = prevError + d1x) > d1y) {
                    x0 += stepX;

                    errorTest -= d1y;

                    if (errorTest + error < d1y) {
                        plot(y0, x0 - stepX, grid, draw, color, phase);
                        error = errorTest;
                    } else if (errorTest + error > d1y) {
                        plot(y0 - stepY, x0, grid, draw, color, phase);
                        error = errorTest;
                    } else {
                        plot(y0, x0 - stepX, grid, draw, color, phase);
                        plot(y0 - stepY, x0, grid, draw, color, phase);
                        error = errorTest;
                    }
                } else {
                    error = errorTest;
                }
                plot(y0, x0, grid, draw, color, phase);
                prevError = error;
            }
        }
    }

    // Sets a cell to wall when drawing, or clears it back when erasing.
    private static void plot(int startY,
                             int startX,
                             SandGridModel grid,
                             boolean draw,
                             boolean color,
                             int phase) {
        int pixel;
        // plot takes y before x, but getCell is given x first.
        Cell cell = grid.getCell(startX, startY);

        if (cell != null) {
            if (draw) {
                if (cell.isEmpty()) {
                    cell.setType((byte) ColorPalette.BLACK);
                    if (color) {
                        grid.pixels[cell.cellIndex] = -256;
                    }
                } else if (cell.type != ColorPalette.BLACK) {
                    // Occupied non-wall cells get a pending wall grain unless one is already
                    // queued.
                    if (!cell.hasPendingMove()) {
                        pixel = color ?
                                ColorPalette.sampleColor(ColorPalette.RED, true) : 0;
                        cell.placeGrain(phase, (byte) ColorPalette.BLACK, pixel);
                        cell.refreshing = true;
                    }
                }
            } else {
                // Only cells from 2 to 159 on both axes have their type reset and their grain
                // removed. Border cells keep their type, but their pixel is still cleared.
                if (startX > 1 && startY > 1 && startX < 160 && startY < 160) {
                    cell.type = (byte) ColorPalette.GRAY;
                    cell.removeGrain();
                }
                grid.pixels[cell.cellIndex] = 0;
            }
        }
    }

    public final void setClockwise(boolean value) {
        this.clockwise = value;
    }

    /**
     * Rotates to an absolute angle about the stored center, leaving the direction and the spin
     * rate as they are.
     */
    public final void setAngle(float value) {
        this.angle = value;

        for (int i = 0; i < this.baseX.length; ++i) {
            this.rotX[i] = (int) (Math.cos(this.angle) * (this.baseX[i] - this.centerX) - Math.sin(this.angle)
                    * (this.baseY[i] - this.centerY) + this.centerX);
            this.rotY[i] = (int) (Math.sin(this.angle) * (this.baseX[i] - this.centerX) + Math.cos(this.angle)
                    * (this.baseY[i] - this.centerY) + this.centerY);
        }
    }

    /**
     * Shifts the base points and resets the rotated copy to them unrotated. The angle is kept, so
     * the next spin or setAngle turns the shape again; the center does not move.
     */
    public final void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
        for (int i = 0; i < this.baseX.length; ++i) {
            this.baseX[i] += x;
            this.baseY[i] += y;
            this.rotX[i] = this.baseX[i];
            this.rotY[i] = this.baseY[i];
        }
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    /**
     * Example: after a translate of (5,0), moveTo(8,2) applies a shift of (3,2).
     */
    public final void moveTo(int x, int y) {
        this.translate(x - offsetX, y - offsetY);
    }
}
