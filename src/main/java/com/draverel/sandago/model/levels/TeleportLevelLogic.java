/*
 * Runs the teleport level on each update. A timed gate removes grains from two stretches of the
 * bottom row, grains from the middle of that row are lifted onto two diagonal ramps, and a
 * bouncing value is published for drawing. The gate stays open for 30 updates and shut for 1000,
 * and while open it clears columns 1 to 39 and 121 to 159 of row 160.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TeleportLevelLogic implements LevelLogic {

    private boolean isOpen = false;
    private int countdown;
    private float offset;
    private float speed = 0.01f;

    @Override
    public final void prepare(SandGridModel grid) {
    }

    @Override
    public final void update(SandGridModel grid) {
        countdown--;

        if (countdown <= 0) {
            isOpen = !isOpen;
            if (isOpen) {
                countdown = 30;
            } else {
                countdown = 1000;
            }
        }

        if (isOpen) {
            for (int i = 0; i < 39; i++) {
                Cell cell = grid.getCell(1 + i, 160);

                if (cell.type > 0) {
                    cell.removeGrain();
                }

                cell = grid.getCell(121 + i, 160);

                if (cell.type > 0) {
                    cell.removeGrain();
                }
            }
        }

        Cell cell;
        int moves = 0;

        // Sand falling out of the bottom is moved back up along the side ramps.
        for (int i = 0; i < 36; i++) {
            cell = grid.getCell(44 + i, 160);
            if (cell.type > 0) {
                // Column 44+i goes to (1+i, 5+i), so columns 44 to 79 fill a diagonal from (1,5)
                // to (36,40). The second half maps columns 80 to 115 onto (120,45) up to (155,10).
                // A grain whose target is occupied stays where it is.
                Cell to = grid.getCell(1 + i, 5 + i);
                if (to.type == 0) {
                    to.setType(cell.type);
                    grid.moveSand(cell.cellIndex, to.cellIndex);
                    cell.removeGrain();
                    moves++;
                }
            }
            cell = grid.getCell(80 + i, 160);
            if (cell.type > 0) {
                Cell to = grid.getCell(120 + i, 45 - i);
                if (to.type == 0) {
                    to.setType(cell.type);
                    grid.moveSand(cell.cellIndex, to.cellIndex);
                    cell.removeGrain();
                    moves++;
                }
            }
        }

        // Every 32 moves add one extra step. At speed 0.01, 64 moves raise offset by 0.03.
        offset += speed * (moves >> 5) + speed;

        if (offset > 1) {
            offset = 1f;
            speed = -speed;
        } else if (offset < 0) {
            offset = 0;
            speed = -speed;
        }

        StageModel.renderState.levelState[0] = offset;
    }

    @Override
    public final void writeState(ObjectOutputStream stream) throws IOException {
        // Only the gate state is saved; offset and speed are not written.
        stream.writeBoolean(isOpen);
        stream.writeInt(countdown);
    }

    @Override
    public final void readState(ObjectInputStream stream) throws IOException {
        isOpen = stream.readBoolean();
        countdown = stream.readInt();
    }
}
