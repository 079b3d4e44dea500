package com.draverel.sandago.model.cells;

/**
 * Where a node of a quad tree lies: its column x, its row y, and the side of the square it covers.
 */
public final class Position {
	public final int x;
	public final int y;
	public final int size;

	public Position(final int x, final int y, final int size) {
		this.x = x;
		this.y = y;
		this.size = size;
	}
}
