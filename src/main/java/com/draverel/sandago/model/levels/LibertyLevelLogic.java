/*
 * Turns orange any grain that settles on 21 fixed grid cells. prepare builds the Cell references
 * and update scans them on each call. prepare must run first, because cells is null until it does.
 * Nothing is streamed.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LibertyLevelLogic implements LevelLogic {
    private Cell[] cells;

    public LibertyLevelLogic() { }

    @Override
    public final void prepare(SandGridModel grid) {
        // The x and y arrays pair by index and must have equal lengths. Together they trace an
        // arch from (63, 79) up to y 70 at x 70 to 72 and back down to (79, 79).
        int[] xSourceData =
            { 63, 63, 64, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 78, 79, 79 };
        int[] ySourceData =
            { 79, 78, 77, 76, 75, 74, 73, 72, 71, 70, 70, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79 };
        Cell[] refs = new Cell[xSourceData.length];
        for (int i = 0; i < xSourceData.length; i++) {
            refs[i] = grid.getCell(xSourceData[i], ySourceData[i]);
        }
        // The field is set only after every reference is filled.
        cells = refs;
    }

    @Override
    public final void update(SandGridModel grid) {
        Cell cell;
        for (int i = 0; i < cells.length; i++) {
            cell = cells[i];
            // This is the same test as the other recoloring levels: non-empty, non-black and not
            // refreshing.
            if (cell.type > 0 && (cell.type != ColorPalette.BLACK)
                    && !cell.refreshing) {
                cell.setType((byte) ColorPalette.ORANGE);
                grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.ORANGE, true);
            }
        }
    }

    @Override
    public final void writeState(ObjectOutputStream s) { }

    @Override
    public final void readState(ObjectInputStream s) { }
}
