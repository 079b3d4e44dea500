/*
 * Marks every Spark chunk connected to a starting chunk through chunks of the same cell type,
 * using a column scan-line fill over the grid's chunk layer, and activates every STEP_INTERVAL-th
 * chunk it stamps. Visits are recorded by stamping visitEpoch with a counter that rises once per
 * spread call, so the chunks never need a reset pass. The stack is reused across calls and cleared
 * at the start of each one.
 */
package com.draverel.sandago.model;

import com.draverel.sandago.model.cells.Spark;

import java.util.Stack;

public final class GrainSpreader {
    private final SandGridModel grid;
    private Stack stack;
    /**
     * The epoch only ever increases, by one on each spread call.
     */
    private int epoch = 1;
    public static int STEP_INTERVAL = 30;

    public GrainSpreader(final SandGridModel sandGridModel) {
        this.stack = new Stack();
        epoch = 1;
        this.grid = sandGridModel;
    }

    public final void spread(final Spark origin) {
        // Bumping the epoch makes every chunk with a visitEpoch less than the epoch count as
        // unvisited for this call.
        this.epoch++;
        this.stack.clear();
        byte target = origin.cell.type;
        this.stack.push(origin);
        int trips = 0;
        while (!this.stack.isEmpty()) {
            Spark chunk = (Spark) this.stack.pop();
            int x = chunk.getPosition().x;
            int y = chunk.getPosition().y;
            int j = y;
            // This walks up while chunks are unvisited and match; j stops at the first
            // non-matching row, or at -1 when the run reaches row 0.
            while (j >= 0 && this.grid.getChunk(x, j).visitEpoch < this.epoch && target == this.grid.getChunk(x, j).cell.type) {
                j--;
            }
            // j2 is the top row of the unvisited matching run.
            int j2 = j + 1;
            boolean left = false;
            boolean right = false;
            int j3 = j2;
            // This walks down the run for up to 40 * 2 rows, stamping each chunk so that neither
            // this run nor a later pushed side cell visits it again.
            while (j3 < 40 * 2 && this.grid.getChunk(x, j3).visitEpoch < this.epoch && target == this.grid.getChunk(x, j3).cell.type) {
                Spark spark = this.grid.getChunk(x, j3);
                trips++;
                // trips counts across the whole call, so with STEP_INTERVAL at 30 the 30th, 60th,
                // 90th and later stamped chunks are activated; a region of 75 chunks activates
                // two.
                if (trips % STEP_INTERVAL == 0) {
                    spark.activate();
                }
                spark.visitEpoch = this.epoch;
                Spark leftChunk = x > 0 ? this.grid.getChunk(x - 1, j3) : null;
                // A side neighbour is pushed once, at the start of a matching unvisited side run.
                // The flag resets when that run ends, so the next side run gets its own push.
                if (!left && leftChunk != null && leftChunk.visitEpoch < this.epoch && target == leftChunk.cell.type) {
                    this.stack.add(leftChunk);
                    left = true;
                } else if (left && leftChunk != null && (leftChunk.visitEpoch >= this.epoch || target != leftChunk.cell.type)) {
                    left = false;
                }
                // Right-hand neighbours are read only while x is below 40 * 2 - 1, the last column
                // index.
                Spark rightChunk = x < 40 * 2 - 1 ? this.grid.getChunk(x + 1, j3) : null;
                if (!right && rightChunk != null && rightChunk.visitEpoch < this.epoch && target == rightChunk.cell.type) {
                    this.stack.add(rightChunk);
                    right = true;
                } else {
                    if (right && rightChunk != null && (rightChunk.visitEpoch >= this.epoch || target != rightChunk.cell.type)) {
                        right = false;
                    }
                }
                j3++;
            }
        }
    }
}
