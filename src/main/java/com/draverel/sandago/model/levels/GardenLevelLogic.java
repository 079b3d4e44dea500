/*
 * Recolors any grain that settles on fixed sets of grid cells: 19 shelf cells turn red, 25 belt
 * cells gray and 4 gate cells orange. prepare caches the Cell references by coordinate, and update
 * scans every cached cell on each call. prepare must run before update, because the arrays hold
 * nulls until then. No state is streamed, since the references are rebuilt by prepare.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GardenLevelLogic implements LevelLogic {
    /**
     * The array sizes set in the constructor must match the indices that prepare fills: 19, 25 and
     * 4.
     */
    private Cell[] shelfCells;
    private Cell[] beltCells;
    private Cell[] gateCells;

    public GardenLevelLogic() {
        shelfCells = new Cell[19];
        beltCells = new Cell[25];
        gateCells = new Cell[4];
    }

    @Override
    public final void update(SandGridModel grid) {
        Cell cell;
        for (int i = 0; i < shelfCells.length; i++) {
            cell = shelfCells[i];
            // A cell is recolored only when it holds something (type above 0), is not black and is
            // not refreshing. Black cells are left as they are.
            if (cell.type > 0 && (cell.type != ColorPalette.BLACK)
                    && !cell.refreshing) {
                cell.setType((byte) ColorPalette.RED);
                // The pixel buffer entry at the cell's index is written together with the type, so
                // the drawn color matches the new type.
                grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.RED, true);
            }
        }
        for (int i = 0; i < beltCells.length; i++) {
            cell = beltCells[i];
            if (cell.type > 0 && (cell.type != ColorPalette.BLACK)
                    && !cell.refreshing) {
                cell.setType((byte) ColorPalette.GRAY);
                grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.GRAY, true);
            }
        }
        for (int i = 0; i < gateCells.length; i++) {
            cell = gateCells[i];
            if (cell.type > 0 && (cell.type != ColorPalette.BLACK)
                    && !cell.refreshing) {
                cell.setType((byte) ColorPalette.ORANGE);
                grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(ColorPalette.ORANGE, true);
            }
        }
    }

    @Override
    public final void prepare(SandGridModel grid) {
        // The shelf cells lie on rows 147 to 149, between x 12 and x 60.
        shelfCells[0] = grid.getCell(12, 149);
        shelfCells[1] = grid.getCell(13, 149);
        shelfCells[2] = grid.getCell(16, 148);
        shelfCells[3] = grid.getCell(17, 148);
        shelfCells[4] = grid.getCell(22, 147);
        shelfCells[5] = grid.getCell(23, 147);
        shelfCells[6] = grid.getCell(24, 147);
        shelfCells[7] = grid.getCell(29, 147);
        shelfCells[8] = grid.getCell(30, 147);
        shelfCells[9] = grid.getCell(31, 147);
        shelfCells[10] = grid.getCell(32, 147);
        shelfCells[11] = grid.getCell(37, 147);
        shelfCells[12] = grid.getCell(38, 147);
        shelfCells[13] = grid.getCell(39, 147);
        shelfCells[14] = grid.getCell(40, 147);
        shelfCells[15] = grid.getCell(45, 148);
        shelfCells[16] = grid.getCell(46, 148);
        shelfCells[17] = grid.getCell(49, 149);
        shelfCells[18] = grid.getCell(60, 149);
        // The first belt row is y 128 from x 70 to 82, which is 13 cells.
        beltCells[0] = grid.getCell(70, 128);
        beltCells[1] = grid.getCell(71, 128);
        beltCells[2] = grid.getCell(72, 128);
        beltCells[3] = grid.getCell(73, 128);
        beltCells[4] = grid.getCell(74, 128);
        beltCells[5] = grid.getCell(75, 128);
        beltCells[6] = grid.getCell(76, 128);
        beltCells[7] = grid.getCell(77, 128);
        beltCells[8] = grid.getCell(78, 128);
        beltCells[9] = grid.getCell(79, 128);
        beltCells[10] = grid.getCell(80, 128);
        beltCells[11] = grid.getCell(81, 128);
        beltCells[12] = grid.getCell(82, 128);
        // The second belt row is y 123 from x 72 to 83, which is 12 cells and completes the 25.
        beltCells[13] = grid.getCell(72, 123);
        beltCells[14] = grid.getCell(73, 123);
        beltCells[15] = grid.getCell(74, 123);
        beltCells[16] = grid.getCell(75, 123);
        beltCells[17] = grid.getCell(76, 123);
        beltCells[18] = grid.getCell(77, 123);
        beltCells[19] = grid.getCell(78, 123);
        beltCells[20] = grid.getCell(79, 123);
        beltCells[21] = grid.getCell(80, 123);
        beltCells[22] = grid.getCell(81, 123);
        beltCells[23] = grid.getCell(82, 123);
        beltCells[24] = grid.getCell(83, 123);
        // The gate cells form two vertical pairs: x 134 at y 110 and 111, and x 117 at y 126 and
        // 127.
        gateCells[0] = grid.getCell(134, 110);
        gateCells[1] = grid.getCell(134, 111);
        gateCells[2] = grid.getCell(117, 127);
        gateCells[3] = grid.getCell(117, 126);
    }

    @Override
    public final void writeState(ObjectOutputStream s) { }

    @Override
    public final void readState(ObjectInputStream s) { }
}
