/*
 * Moves five square black blocks leftward across the sand grid and recycles each one that leaves
 * the left edge by placing it behind the last block. The constructor lays the blocks out rightward
 * from x 162 with random gaps. Each update call lowers a block's float position by 0.05. Each time
 * the floor of the position passes the integer start, the block's cells shift one step left on the
 * grid. Each update ends by copying every block's position and width into renderState.levelState
 * for the view. writeState and readState stream the blocks in list order, so both sides must hold
 * the same number of blocks.
 */
package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FactoryLevelLogic implements LevelLogic {
    /**
     * The list order is the placement order, so the last element is always the rightmost block,
     * and recycling places new blocks after it.
     */
    private ArrayList columns = new ArrayList();

    public FactoryLevelLogic() {
        // 162 lies just past the paintable range of x 2 to 160, so every block starts off the
        // grid.
        int pos = 162;
        for (int i = 0; i < 5; i++) {
            Column column = new Column();
            placeColumn(column, pos);
            // The next block starts where this one ends; placeColumn then adds a gap of 10 to 39
            // cells.
            pos = column.start + column.width;
            this.columns.add(column);
        }

    }

    @Override
    public final void update(SandGridModel grid) {
        Column column;
        // Runs backwards because a recycled block is removed and appended during the loop. Going
        // backwards, no block is skipped and the moved block is not handled twice.
        for(int index = this.columns.size() - 1; index >= 0; --index) {
            column = (Column)this.columns.get(index);
            column.position -= 0.05f;
            // The start drops one cell about every 20 calls. For example, position 170.0 becomes
            // 169.95, its floor 169 is below start 170, so start becomes 169.
            if(Math.floor(column.position) < column.start) {
                --column.start;

                if(column.start < 162) {
                    // True once the right edge has passed x 1. For a width-20 block, that happens
                    // at start -19.
                    if(column.start + column.width <= 1) {
                        // Column has left the screen: recycle it behind the last one
                        this.columns.remove(index);
                        Column last = (Column)this.columns.get(this.columns.size() - 1);
                        placeColumn(column, last.start + last.width);
                        this.columns.add(column);
                    } else {

                        // row counts upward from the bottom row y 100 for width rows, so each
                        // block is width cells tall as well as wide.
                        for(int row = 0; row < column.width; ++row) {
                            // Cells are only painted between x 2 and 160; at those edges the cell
                            // is forced black instead of pushed in.
                            if(column.start >= 2 && column.start <= 160) {
                                Cell cell = grid.getCell(column.start, 100 - row);
                                if(column.start >= 160 || column.start <= 2 || cell.isEmpty()) {
                                    cell.setType((byte) ColorPalette.BLACK);
                                    grid.pixels[cell.cellIndex] = 0;
                                } else {
                                    cell.placeGrain(6, ColorPalette.BLACK, 0);
                                }
                            }

                            // Clears the cell just past the block's right edge, so the block
                            // leaves no trail as it shifts left.
                            if(column.start + column.width <= 160) {
                                grid.getCell(column.start + column.width, 100 - row).removeGrain();
                            }
                        }

                    }
                }
            }
        }

        float[] state = StageModel.renderState.levelState;

        for(int i = 0; i < 5; ++i) {
            // Slot 2i holds the position and slot 2i+1 the width of the block at list index i, so
            // recycling reorders the pairs.
            state[i << 1] = ((Column)this.columns.get(i)).position;
            state[(i << 1) + 1] = ((Column)this.columns.get(i)).width;
        }

    }

    @Override
    public final void prepare(SandGridModel grid) {

    }
    private static void placeColumn(Column column, int pos) {
        // The width is 20 or 30, each with even odds. The view picks its image by testing for 30.
        column.width = Math.random() > .5f ? 20 : 30;
        column.position = pos + 10 + (int) (Math.random() * 30);
        column.start = (int) Math.floor(column.position);
    }

    private static class Column {
        float position;
        int start;
        int width;

        private Column() {
        }
    }

    @Override
    public final void writeState(ObjectOutputStream s) throws IOException {
        for(int i = 0; i < columns.size(); i++) {
            Column column = (Column) columns.get(i);
            s.writeInt(column.start);
            s.writeFloat(column.position);
            s.writeInt(column.width);
        }
    }

    @Override
    public final void readState(ObjectInputStream s) throws IOException {
        for(int i = 0; i < columns.size(); i++) {
            Column column = (Column) columns.get(i);
            column.start = s.readInt();
            column.position = s.readFloat();
            column.width = s.readInt();
        }
    }


}
