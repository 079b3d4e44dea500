/*
 * Runs three mechanisms. Two dark green sources fire on 4 out of 5 calls each. A 22-cell gate on
 * row 160 alternates 50 open calls, which clear grains, with 150 closed calls. Two slanted pipes
 * 71 cells apart rest for 650 calls and then step one cell every 10 calls from x 34 to 56, flip
 * direction, rest again and return. prepare draws black triangular walls under both starting pipe
 * positions. Each update publishes pipeX and timer for the view, and the stream keeps every
 * counter.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class PipesLevelLogic implements LevelLogic {
    /**
     * open and phaseTimer start at false and 0, so the first update opens the gate at once.
     */
    private boolean open;
    private int phaseTimer;
    private int timer;
    private int countdown;
    private int pipeX;
    private int direction;
    private Random random;

    public PipesLevelLogic() {
        timer = 650;
        countdown = 10;
        pipeX = 34;
        direction = 1;
        random = new Random();
    }

    @Override
    public final void prepare(SandGridModel grid) {
        PipesLevelLogic.fillWall(grid, pipeX);
        PipesLevelLogic.fillWall(grid, pipeX + 71);
    }

    /**
     * Fills a black triangle with its apex at (x, 12). Row r covers x - r to x + r, which is 2r +
     * 1 cells, down to row 21. For example, row 9 spans 19 cells.
     */
    private static void fillWall(SandGridModel grid, int x) {
        for (int row = 0; row < 10; row++) {
            // With cols = 2r + 1, the loop covers x - r to x + r.
            int cols = row * 2 + 1;
            for (int col = 0; col < cols; col++) {
                grid.getCell(col + (x - row), row + 12).setType((byte) ColorPalette.BLACK);
            }
        }
    }

    @Override
    public final void update(SandGridModel grid) {
        if (random.nextInt(5) != 0) {
            // This source overwrites its cell on 4 calls in 5, the same as the source at x 141.
            Cell cell = grid.getCell(20, 10);
            cell.removeGrain();
            cell.setType((byte) ColorPalette.DARK_GREEN);
            grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.DARK_GREEN, true);
        }
        if (random.nextInt(5) != 0) {
            Cell cell = grid.getCell(141, 10);
            cell.removeGrain();
            cell.setType((byte) ColorPalette.DARK_GREEN);
            grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.DARK_GREEN, true);
        }

        phaseTimer--;
        if (phaseTimer <= 0) {
            open = !open;
            if (open) {
                phaseTimer = 50;
            } else {
                phaseTimer = 150;
            }
        }

        if (open) {
            // The gate spans x 70 to 91 on row 160.
            for (int i = 0; i < 22; i++) {
                Cell cell = grid.getCell(i + 70, 160);
                // Only non-empty cells are cleared.
                if (cell.type > 0) {
                    cell.removeGrain();
                }
            }
        }

        // timer holds the rest at 650 calls. Afterwards it stays at or below 0, and countdown
        // spaces the moves 10 calls apart.
        if (timer <= 0) {
            countdown--;
            if (countdown <= 0) {
                // The old slant is reset to dark gray before moving, then pushed in black at the
                // new place.
                clearPipe(grid, pipeX);
                clearPipe(grid, pipeX + 71);

                pipeX += direction;
                buildPipe(grid, pipeX);
                buildPipe(grid, pipeX + 71);

                countdown = 10;

                // At either end the pause restarts and the direction flips, so the slant and the
                // push direction also flip.
                if ((direction == 1 && pipeX >= 56)
                        || (direction == -1 && pipeX <= 34)) {
                    // From 34 to 56 takes 22 moves, which is 220 calls, before the next 650-call
                    // rest.
                    timer = 650;
                    direction *= -1;
                }
            }
        } else {
            timer--;
        }

        StageModel.renderState.levelState[0] = pipeX;
        // The view colors the pucks by this timer.
        StageModel.renderState.levelState[1] = timer;

    }

    private void clearPipe(SandGridModel grid, int x) {
        Cell cell;
        for (int row = 0; row < 10; row++) {
            // Slants left when moving right and right when moving left, mirroring buildPipe.
            cell = grid.getCell((-row * direction) + x, row + 12);
            // The type field is assigned directly here, unlike the setType calls elsewhere.
            cell.type = (byte) ColorPalette.GRAY;
            cell.removeGrain();
        }
    }

    private void buildPipe(SandGridModel grid, int x) {
        Cell cell;
        float pushDirection;
        if (direction == 1) {
            // Moving right pushes the cells in with direction 2 (east), moving left with 6 (west).
            pushDirection = 2;
        } else {
            pushDirection = 6;
        }

        for (int row = 0; row < 10; row++) {
            // The cell for row r sits at x + r * direction on row 12 + r, so the slant follows the
            // current direction.
            cell = grid.getCell((row * direction) + x, row + 12);
            cell.placeGrain(pushDirection, ColorPalette.BLACK, 0);
        }
    }

    @Override
    public final void writeState(ObjectOutputStream s) throws IOException {
        // readState must read the fields in this order: open, phaseTimer, timer, countdown,
        // direction, pipeX.
        s.writeBoolean(open);
        s.writeInt(phaseTimer);
        s.writeInt(timer);
        s.writeInt(countdown);
        s.writeInt(direction);
        s.writeInt(pipeX);
    }

    @Override
    public final void readState(ObjectInputStream s) throws IOException {
        open = s.readBoolean();
        phaseTimer = s.readInt();
        timer = s.readInt();
        countdown = s.readInt();
        direction = s.readInt();
        pipeX = s.readInt();
    }
}
