package com.draverel.sandago.view;

/**
 * Maps model units, relative to the grid's top left corner, to grid cells of 2 units a side.
 */
public final class MapIndexer {

    public final int toColumn(float x) {
        // Truncates toward zero: 3.9 gives column 1, and -1.5 gives 0, not -1.
        return (int) (x / 2);
    }

    public final int toRow(float y) {
        return (int) (y / 2);
    }
}
