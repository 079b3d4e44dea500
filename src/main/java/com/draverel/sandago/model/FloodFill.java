/*
 * Clears a connected same-colored region of the board, starting at a seed cell, and chains on into
 * neighbouring regions. Each popped pending cell of a colored type is cleared with a column
 * scan-line fill: runs holds one cell per vertical run still to clear, and each cleared cell is
 * counted into stats, emptied and blanked in grid.pixels. Boundary cells that canFlow are passed
 * to enqueue, which deduplicates them by handle through visited, so another color touching the
 * region is cleared in turn. The three static collections are shared, so fill must not run on two
 * threads at once.
 */
package com.draverel.sandago.model;

import com.draverel.sandago.model.cells.Cell;

import java.util.HashSet;
import java.util.Stack;

public final class FloodFill {
    private static Stack pending = new Stack();
    private static HashSet visited = new HashSet();
    private static Stack runs = new Stack();

    public static void fill(final int seedX, final int seedY, final Cell[][] board, final SandGridModel grid, final PourStats stats) {
        // Cells of a colored group start a clear when popped; EMPTY and BLACK cells popped from
        // pending are dropped without effect.
        BlobCounter blobcounter = grid.blobCounter;
        Cell seed = grid.getCell(seedX, seedY);
        pending.add(seed);

        while (!pending.isEmpty()) {
            Cell cell = (Cell) pending.pop();

            if (cell.type != ColorPalette.EMPTY && cell.type != ColorPalette.BLACK) {
                // watermark keeps the group's slot count from before clear zeroes it, and it
                // decides the bonus below.
                short watermark = blobcounter.count(cell.handle);
                blobcounter.clear(cell.handle);
                try {
                    byte group = cell.type;
                    runs.push(cell);
                    int y;

                    int x;
                    // scan-line fill: clear each vertical run of the group and queue its side neighbours
                    while (!runs.isEmpty()) {
                        Cell run = (Cell) runs.pop();
                        x = run.getPosition().x;
                        y = run.getPosition().y;
                        int y1;

                        // This walks up from the run cell while the type still matches, leaving y1
                        // one row above the top of the run.
                        for (y1 = y; y1 >= 0 && board[x][y1].type == group; --y1)
                            ;

                        // inBounds rejects index 0 and below, so the -1 reached by the upward walk
                        // is never used as an index.
                        if (inBounds(x, y1)) {
                            // This handles the cell just above the run: it is queued if it can
                            // flow into the gap, otherwise requestRefresh is called on it.
                            if (board[x][y1].type != group && grid.canFlow(x, y1)) {
                                enqueue(board[x][y1]);
                            } else {
                                board[x][y1].requestRefresh(false, true);
                            }
                        }

                        // y1 now points at the top cell of the run.
                        ++y1;
                        boolean inLeftRun = false;
                        boolean inRightRun = false;

                        // The run is cleared downward until the type changes or y1 reaches 82 * 2.
                        while (y1 < 82 * 2 && board[x][y1].type == group) {
                            Cell ctr = board[x][y1];
                            ++stats.grains;
                            // A cell whose previous type equals its current type counts twice
                            // toward stats.grains.
                            if (ctr.prevType == ctr.type) {
                                ++stats.grains;
                                ctr.prevType = 0;
                                ctr.prevValue = 0;
                            }

                            // Setting type to 0 makes the cell EMPTY, so every later
                            // board[..].type == group check stops at it and no run is cleared
                            // twice.
                            blobcounter.decrement(ctr.handle);
                            ctr.handle = 0;
                            ctr.type = 0;
                            ctr.changed = true;
                            ctr.refreshing = true;
                            // Pixels are stored row-major with a row width of 162, so cell (x,
                            // y1) sits at y1 * 162 + x.
                            grid.pixels[y1 * 162 + x] = 0;
                            Cell side = board[x - 1][y1];
                            // The inLeftRun and inRightRun flags queue only one cell per contiguous
                            // neighbouring run, not one per row.
                            if (!inLeftRun && x > 0 && side.type == group) {
                                runs.add(side);
                                inLeftRun = true;
                            } else if (inLeftRun && (x > 0 && side.type != group)) {
                                if (side.type != group && grid.canFlow(x - 1, y1)) {
                                    enqueue(side);
                                } else {
                                    side.requestRefresh(false, true);
                                }

                                inLeftRun = false;
                            }

                            side = board[x + 1][y1];
                            if (!inRightRun && x < 82 * 2 - 1 && side.type == group) {
                                runs.add(side);
                                inRightRun = true;
                            } else if (inRightRun && (x < 82 * 2 - 1 && side.type != group)) {
                                if (side.type != group && grid.canFlow(x + 1, y1)) {
                                    enqueue(side);
                                } else {
                                    side.requestRefresh(false, true);
                                }

                                inRightRun = false;
                            }

                            ++y1;
                        }

                        // After the run, the cell below it is queued if it can flow. Unlike the
                        // cell above, it gets no refresh when it cannot.
                        if (inBounds(x, y1) && board[x][y1].type != group && grid.canFlow(x, y1)) {
                            enqueue(board[x][y1]);
                        }
                    }
                } catch (final ArrayIndexOutOfBoundsException exception) {
                    // Dropping the remaining runs abandons the rest of this region, but the outer
                    // loop still goes on through the pending cells.
                    runs.clear();
                    org.acra.ACRA.getErrorReporter().handleException(exception);
                }

                // For example, a slot count of 2200 adds one bonus and 2199 adds none.
                if (watermark >= 2200) {
                    stats.bonus++;
                }
            }
        }

        // Only visited needs resetting here, because pending and runs are already empty when the
        // loop exits.
        visited.clear();
    }

    private static void enqueue(Cell cell) {
        // Deduplication is by handle rather than by cell, so cells sharing a handle are queued
        // only once per fill. BLACK cells are never queued.
        if (!visited.contains(cell.handle) && cell.type != ColorPalette.BLACK) {
            visited.add(cell.handle);
            pending.add(cell);
        }
    }

    public static boolean inBounds(int x, int y) {
        // This accepts 1..160 on both axes: the cells inside the grid's wall ring.
        return x > 0 && x < 161 && y < 161 && y > 0;
    }

}
