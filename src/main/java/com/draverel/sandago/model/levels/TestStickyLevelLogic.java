/*
 * Cycles through six fixed spawn points, calling spawn on one every 21 updates. It publishes the
 * next point and a progress value from 0 to 1 for the shine drawing.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TestStickyLevelLogic implements LevelLogic {

    /**
     * timer starts at 0, so the first update goes below zero and spawns at point 0 at once.
     */
    private int timer = 0;
    private int index = 0;
    private Spawner[] stickPoints;

    public TestStickyLevelLogic() {
        stickPoints = new Spawner[6];
        stickPoints[0] = new Spawner(80, 128, ColorPalette.GREEN);
        stickPoints[1] = new Spawner(45, 128, ColorPalette.BLUE);
        stickPoints[2] = new Spawner(116, 128, ColorPalette.RED);
        stickPoints[3] = new Spawner(62, 98, ColorPalette.ORANGE);
        stickPoints[4] = new Spawner(100, 98, ColorPalette.TEAL);
        stickPoints[5] = new Spawner(80, 67, ColorPalette.MAGENTA);
    }

    @Override
    public final void prepare(SandGridModel grid) {
    }

    @Override
    public final void update(SandGridModel grid) {
        timer--;

        // After a spawn, timer is 20 and counts down to 0 before the next drop below zero, so each
        // point is shown for 21 updates.
        if (timer < 0) {
            stickPoints[index].spawn(grid);
            timer = 20;
            index++;
            // index cycles through all six points, 0..5.
            index %= stickPoints.length;
        }

        StageModel.renderState.levelState[0] = stickPoints[index].x;
        StageModel.renderState.levelState[1] = stickPoints[index].y;
        // Progress is 0 right after a spawn, 0.5 at timer 10 and 1 at timer 0.
        StageModel.renderState.levelState[2] = 1 - (timer / 20f);
    }

    @Override
    public final void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeInt(index);
        stream.writeInt(timer);
    }

    @Override
    public final void readState(ObjectInputStream stream) throws IOException {
        index = stream.readInt();
        timer = stream.readInt();
    }
}
