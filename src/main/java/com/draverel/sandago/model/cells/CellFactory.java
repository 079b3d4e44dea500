/*
 * Builds the 162x162 grid of Cell leaves, which share one board and its blobCounter, then wires
 * each cell to its neighbors. create() allocates the array, create(id, position) makes each cell,
 * and link reads every slot, so it needs the array filled first. The size of 162 matches the row
 * stride Cell uses for cellIndex.
 */
package com.draverel.sandago.model.cells;

import com.draverel.sandago.model.SandGridModel;

public final class CellFactory implements GridFactory {
	private final SandGridModel board;

	@Override
	public final Node create(final int id, final Position position) {
		// board.blobCounter is passed as the BlobCounter shared by all cells.
		return new Cell(id, position, board, board.blobCounter);
	}

	@Override
	public final Node[][] create() {
		// Returned as a Cell array so link can cast it back; any other array type would fail that
		// cast.
		return new Cell[162][162];
	}

	public CellFactory(final SandGridModel board) {
		this.board = board;
	}

	@Override
	public final int size() {
		return 162;
	}

	@Override
	public final void link(Node[][] raw) {
		// The array is indexed [x][y], column first; out-of-grid directions stay null, so cell (0,
		// 0) gets only east, south and southeast.
		final Cell[][] graph = (Cell[][]) raw;
		//link cells to neighbors
		final int sizeXY = size();
		for (int y = 0; y < sizeXY; ++y) {
			for (int x = 0; x < sizeXY; ++x) {
				if (y > 0) {
					if (x > 0) {
						graph[x][y].northWest = graph[x - 1][y - 1];
						graph[x][y].neighbors[7] = graph[x - 1][y - 1];//top left
					}
					graph[x][y].north = graph[x][y - 1];
					graph[x][y].neighbors[0] = graph[x][y - 1];
					if (x < sizeXY - 1) {
						graph[x][y].northEast = graph[x + 1][y - 1];
						graph[x][y].neighbors[1] = graph[x + 1][y - 1];
					}
				}
				if (y < sizeXY - 1) {
					graph[x][y].south = graph[x][y + 1];
					graph[x][y].neighbors[4] = graph[x][y + 1];
					if (x > 0) {
						graph[x][y].southWest = graph[x - 1][y + 1];
						graph[x][y].neighbors[5] = graph[x - 1][y + 1];
					}
				}
				if (x > 0) {
					graph[x][y].west = graph[x - 1][y];
					graph[x][y].neighbors[6] = graph[x - 1][y];
				}
				if (x < sizeXY - 1) {
					graph[x][y].east = graph[x + 1][y];
					graph[x][y].neighbors[2] = graph[x + 1][y];
				}
				if (x < sizeXY - 1 && y < sizeXY - 1) {
					graph[x][y].southEast = graph[x + 1][y + 1];
					graph[x][y].neighbors[3] = graph[x + 1][y + 1];
				}
			}
		}
	}
}
