/*
 * Carries grains through two tubes on each update. Row 160 columns 34 to 48 feed row 54 columns
 * 144 to 158, and columns 135 to 149 feed row 27 columns 3 to 17, one cell to one cell. A grain
 * whose target is occupied stays in place. No state is kept, so saving and loading write and read
 * nothing.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TubesLevelLogic implements LevelLogic {

    @Override
    public final void prepare(SandGridModel grid) {

    }

    @Override
    public final void update(SandGridModel grid) {
        Cell cell;

        for (int i = 0; i < 15; i++) {
            cell = grid.getCell(34 + i, 160);

            if (cell.type > 0) {
                Cell to = grid.getCell(144 + i, 54);
                if (to.type == 0) {
                    to.setType(cell.type);
                    grid.moveSand(cell.cellIndex, to.cellIndex);
                    cell.removeGrain();
                }
            }

            cell = grid.getCell(135 + i, 160);

            if (cell.type > 0) {
                Cell to = grid.getCell(3 + i, 27);
                if (to.type == 0) {
                    to.setType(cell.type);
                    grid.moveSand(cell.cellIndex, to.cellIndex);
                    cell.removeGrain();
                }
            }
        }
    }

    @Override
    public final void writeState(ObjectOutputStream stream) {

    }

    @Override
    public final void readState(ObjectInputStream stream) {

    }
}
