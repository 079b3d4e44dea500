/*
 * Feeds two sources on each call, each firing on 4 out of 5 calls through random.nextInt(5). The
 * dark green source at (18, 111) always overwrites its cell. The gray source at (143, 33) fills
 * its cell only when the cell is empty. There is no state to prepare or stream.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class MixedWasteLevelLogic implements LevelLogic {
    private Random random = new Random();

    public MixedWasteLevelLogic() { }

    @Override
    public final void update(SandGridModel grid) {
        // The green source overwrites whatever is at its cell, pending grain included.
        if (random.nextInt(5) != 0) {
            Cell cell = grid.getCell(18, 111);
            cell.removeGrain();
            cell.setType((byte) ColorPalette.DARK_GREEN);
            grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.DARK_GREEN, true);
        }

        // nextInt(5) returns 0 to 4, so this branch runs with a chance of 4 in 5.
        if (random.nextInt(5) != 0) {
            Cell cell = grid.getCell(143, 33);
            // Unlike the green source, the gray one never replaces an occupied cell.
            if (cell.isEmpty()) {
                cell.setType((byte) ColorPalette.GRAY);
                grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.GRAY, true);
            }
        }
    }

    @Override
    public final void prepare(SandGridModel grid) { }

    @Override
    public final void writeState(ObjectOutputStream s) { }

    @Override
    public final void readState(ObjectInputStream s) { }

}
