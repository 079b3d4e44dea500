package com.draverel.sandago.model.levels;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.cells.Cell;

/**
 * Puts a small square patch of one sand type around a grid cell, into its empty cells; the type
 * EMPTY clears the patch instead.
 */
final class Spawner {
	private static final int RADIUS = 3;

	final int x;
	final int y;
	private final int type;

	Spawner(int x, int y, int type) {
		this.x = x;
		this.y = y;
		this.type = type;
	}

	void spawn(SandGridModel grid) {
		// The patch is (2 * RADIUS + 1) cells a side, 7 x 7, centred on (x, y).
		for (int col = x - RADIUS; col <= x + RADIUS; col++) {
			for (int row = y - RADIUS; row <= y + RADIUS; row++) {
				Cell cell = grid.getCell(col, row);
				// EMPTY clears the whole patch. Any other type fills only the empty cells and
				// leaves existing grains in place.
				if (type == ColorPalette.EMPTY) {
					cell.removeGrain();
				} else if (cell.isEmpty()) {
					cell.setType((byte) type);
					grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(type, true);
				}
			}
		}
	}
}
