package com.draverel.sandago.model;

import com.draverel.sandago.model.cells.Spark;

import java.util.Stack;

/**
 * A scan-line fill over same-type chunks that uses an epoch stamp instead of clearing a visited
 * set.
 */
public final class GrainSpreader {
    private final SandGridModel grid;
    private Stack stack;
    private int epoch = 1;
    public static int STEP_INTERVAL = 30;

    public GrainSpreader(final SandGridModel sandGridModel) {
        this.stack = new Stack();
        epoch = 1;
        this.grid = sandGridModel;
    }

    public final void spread(final Spark origin) {
        // Bumping the epoch makes every chunk with a depth less than the epoch count as unvisited
        // for this call.
        this.epoch++;
        this.stack.clear();
        byte target = origin.cell.type;
        this.stack.push(origin);
        int trips = 0;
        while (!this.stack.isEmpty()) {
            Spark cell = (Spark) this.stack.pop();
            int trace = cell.getPosition().x;
            int score0 = cell.getPosition().y;
            int j = score0;
            // This walks up while chunks are unvisited and match; j stops at the first
            // non-matching row, or at -1 when the run reaches row 0.
            while (j >= 0 && this.grid.getChunk(trace, j).depth < this.epoch && target == this.grid.getChunk(trace, j).cell.type) {
                this.grid.getChunk(trace, j);
                j--;
            }
            int j2 = j + 1;
            boolean left = false;
            boolean right = false;
            int j3 = j2;
            // Columns have 40 * 2 = 80 rows; this marks each chunk in the downward run as visited.
            while (j3 < 40 * 2 && this.grid.getChunk(trace, j3).depth < this.epoch && target == this.grid.getChunk(trace, j3).cell.type) {
                Spark spark = this.grid.getChunk(trace, j3);
                trips++;
                // Only every 30th chunk reached (STEP_INTERVAL) is activated.
                if (trips % STEP_INTERVAL == 0) {
                    spark.activate();
                }
                spark.depth = this.epoch;
                Spark spark2 = trace > 0 ? this.grid.getChunk(trace - 1, j3) : null;
                if (!left && spark2 != null && spark2.depth < this.epoch && target == spark2.cell.type) {
                    this.stack.add(spark2);
                    left = true;
                } else if (left && spark2 != null && (spark2.depth >= this.epoch || target != spark2.cell.type)) {
                    left = false;
                }
                Spark spark3 = trace < 40 * 2 - 1 ? this.grid.getChunk(trace + 1, j3) : null;
                if (!right && spark3 != null && spark3.depth < this.epoch && target == spark3.cell.type) {
                    this.stack.add(spark3);
                    right = true;
                } else {
                    if (right && spark3 != null && (spark3.depth >= this.epoch || target != spark3.cell.type)) {
                        right = false;
                    }
                }
                j3++;
            }
        }
    }
}
