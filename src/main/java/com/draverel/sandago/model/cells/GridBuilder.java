/*
 * Builds the Spark leaves of a quadtree over an 82 by 82 grid and then wires them together. Each
 * leaf is tied to the world cell at twice its coordinates. After the tree builder has filled the
 * array through create, link gives every Spark pointers to its eight neighbours and points each
 * world cell's chunk at the Spark covering its 2 by 2 block.
 */
package com.draverel.sandago.model.cells;

import com.draverel.sandago.model.SandGridModel;

public final class GridBuilder implements GridFactory {
	public SandGridModel world;
	private int size;
	public GridBuilder(SandGridModel world) {
		this.world = world;
		this.size = 82;
	}
	@Override
	public final int size() {
		return this.size;
	}
	@Override
	public final Node create(int index, Position position) {
		Cell cell = null;
		// Each leaf spans two world cells per axis, so leaf (40, 7) takes cell (80, 14), and
		// leaves whose doubled coordinate reaches 162 get a null cell.
		int x = position.x << 1;
		int y = position.y << 1;
		if (x < 162 && y < 162) {
			cell = this.world.getCell(x, y);
		}
		return new Spark(index, position, cell, this.world);
	}
	@Override
	public final Node[][] create() {
		Spark[][] grid = new Spark[this.size][this.size];
		return grid;
	}
	@Override
	public final void link(Node[][] grid) {
		Spark[][] nodes = (Spark[][]) grid;
		int scale = this.size;
		for (int row = 0; row < scale; ++row) {
			// Pointers
			for (int col = 0; col < scale; ++col) {
				// SouthWest
				if (row > 0 && col > 0) {
					// Arrays are indexed [col][row]; south is row - 1 and north is row + 1, and
					// links past the edge stay unset.
					nodes[col][row].southWest = nodes[col - 1][row - 1];
				}
				// South
				if (row > 0) {
					nodes[col][row].south = nodes[col][row - 1];
				}
				// SouthEast
				if (row > 0 && col < scale - 1) {
					nodes[col][row].southEast = nodes[col + 1][row - 1];
				}
				// North
				if (row < scale - 1) {
					nodes[col][row].north = nodes[col][row + 1];
				}
				// NorthWest
				if (col > 0 && row < scale - 1) {
					nodes[col][row].northWest = nodes[col - 1][row + 1];
				}
				// West
				if (col > 0) {
					nodes[col][row].west = nodes[col - 1][row];
				}
				// East
				if (col < scale - 1) {
					nodes[col][row].east = nodes[col + 1][row];
				}
				// NorthEast
				if (col < scale - 1 && row < scale - 1) {
					nodes[col][row].northEast = nodes[col + 1][row + 1];
				}				
			}
		}
		final int GRID_SIZE = 162;
		for (int row = 0; row < GRID_SIZE; ++row) {
			for (int col = 0; col < GRID_SIZE; ++col) {
				try {
					// Cell (161, 160) maps to Spark [80][80]; if a lookup throws
					// IndexOutOfBoundsException, linking stops and the remaining cells are left
					// unlinked.
					this.world.getCell(col, row).chunk = (Spark) grid[col >> 1][row >> 1];
				} catch (IndexOutOfBoundsException beyondScale) {
					// stop linking
					return;
				}
			}
		}
	}
}
