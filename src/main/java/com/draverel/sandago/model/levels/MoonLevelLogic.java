/*
 * Moves a polygon across the grid in 250-call steps. Each step paints the polygon out at its old
 * place, moves it one cell right, and lifts it one row on every fourth step. Once its x offset
 * exceeds 180, it jumps 205 cells left and 50 rows down. Every call publishes the offsets in
 * levelState[0] and [1] for the view. The stream stores the timer, the step count and the offsets.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MoonLevelLogic implements LevelLogic {
    private int timer = 250;
    private int step = 0;
    private RotatingPolygon body;

    public MoonLevelLogic() {
        // The x and y arrays pair by index as the polygon's vertices.
        int[] x = { 0, 15, 19, 9, -8, -18, 0, 6 };
        int[] y = { 0, 8, 23, 37, 39, 27, 27, 16 };
        body = new RotatingPolygon(x, y, true);
        // Sets the starting offset at (-25, 60), left of the visible grid.
        body.translate(-25, 60);
    }

    @Override
    public final void update(SandGridModel grid) {
        timer--;
        if (timer <= 0) {
            timer = 250;
            step++;

            // Paints with false at the old place before moving, then paints with true at the new
            // place.
            body.paint(grid, false);
            // For example, an offset of 181 becomes -24 and y grows by 50.
            if (body.getOffsetX() > 180) {
                body.translate(-205, 50);
            }
            // step counts 1 to 4, so y drops by one row once in every four moves.
            if (step >= 4) {
                body.translate(1, -1);
                step = 0;
            } else {
                body.translate(1, 0);
            }
            body.paint(grid, true);
        }

        StageModel.renderState.levelState[0] = body.getOffsetX();
        StageModel.renderState.levelState[1] = body.getOffsetY();
    }

    @Override
    public final void prepare(SandGridModel grid) {
        body.paint(grid, true);
    }

    @Override
    public final void writeState(ObjectOutputStream s) throws IOException {
        // readState must read the values in this order: timer, step, x, y.
        s.writeInt(timer);
        s.writeInt(step);
        s.writeInt(body.getOffsetX());
        s.writeInt(body.getOffsetY());
    }

    @Override
    public final void readState(ObjectInputStream s) throws IOException {
        timer = s.readInt();
        step = s.readInt();
        int offsetX = s.readInt();
        int offsetY = s.readInt();

        // moveTo sets the absolute offsets read from the stream.
        body.moveTo(offsetX, offsetY);
    }

}
