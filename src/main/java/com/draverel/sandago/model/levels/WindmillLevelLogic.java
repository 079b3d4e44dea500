/*
 * Turns four wall blades about (80,110). The constructor places copies of one open outline a
 * quarter turn apart, prepare stamps them into the grid, and every 80 updates each blade is
 * erased, spun by 0.01 radians and stamped again. The angle of blade 0 is published for drawing.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WindmillLevelLogic implements LevelLogic {

    private RotatingPolygon[] blades;
    private int timer;

    public WindmillLevelLogic() {
        timer = 80;
        blades = new RotatingPolygon[4];

        float angle = 0;
        for (int i = 0; i < 4; i++) {
            blades[i] = new RotatingPolygon(
                    new int[]{80, 120, 120, 90, 90},
                    new int[]{110, 110, 100, 103, 110}, false);
            blades[i].place(80, 110, true, angle);
            angle += Math.PI / 2;
        }
    }

    @Override
    public final void prepare(final SandGridModel grid) {
        for (int i = 0; i < 4; i++) {
            blades[i].paint(grid, true);
        }
    }

    @Override
    public final void update(final SandGridModel grid) {
        timer--;

        if (timer <= 0) {
            for (int i = 0; i < 4; i++) {
                // Erasing must come before spin so that it clears the cells drawn at the old
                // angle.
                blades[i].paint(grid, false);
                blades[i].spin();
                blades[i].paint(grid, true);
            }
            timer = 80;
        }

        StageModel.renderState.levelState[0] = blades[0].getAngle();
    }

    @Override
    public final void writeState(final ObjectOutputStream stream) throws IOException {
        stream.writeInt(timer);
        // Only blade 0's angle is saved. readState rebuilds the others by adding a quarter turn
        // each, as the constructor did.
        stream.writeFloat(blades[0].getAngle());
    }

    @Override
    public final void readState(final ObjectInputStream stream) throws IOException {
        timer = stream.readInt();
        float angle = stream.readFloat();
        for (int i = 0; i < blades.length; i++) {
            blades[i].setAngle(angle);
            angle += Math.PI / 2;
        }
    }
}
