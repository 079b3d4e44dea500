/*
 * Opens and shuts two drains in the bottom row on a timer. Each update counts down, and at zero or
 * below the gate flips, staying open for 50 updates and shut for 300. While open, any grain in row
 * 160 at columns 1 to 25 or 135 to 159 is removed on every update.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SlidesLevelLogic implements LevelLogic {

    private boolean isOpen = false;
    private int countdown;

    @Override
    public final void prepare(final SandGridModel grid) {

    }

    @Override
    public final void update(final SandGridModel grid) {

        // countdown starts at 0 and isOpen at false, so the first update opens the gate.
        countdown--;

        if (countdown <= 0) {
            isOpen = !isOpen;
            if (isOpen) {
                countdown = 50;
            } else {
                countdown = 300;
            }
        }

        if (isOpen) {
            for (int i = 0; i < 25; i++) {
                Cell cell = grid.getCell(1 + i, 160);

                if (cell.type > 0) {
                    cell.removeGrain();

                }

                cell = grid.getCell(135 + i, 160);

                if (cell.type > 0) {
                    cell.removeGrain();

                }
            }
        }
    }

    @Override
    public final void writeState(ObjectOutputStream stream) throws IOException {
        // readState reads the fields back in this same order.
        stream.writeBoolean(isOpen);
        stream.writeInt(countdown);
    }

    @Override
    public final void readState(ObjectInputStream stream) throws IOException {
        isOpen = stream.readBoolean();
        countdown = stream.readInt();
    }
}
