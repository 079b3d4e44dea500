package com.draverel.sandago.model.cells;

/**
 * Where a node of a quad tree lies: its column x and its row y.
 */
public final class Position {
	/**
	 * Both are fixed once built, so a position never changes.
	 */
	public final int x;
	public final int y;

	/**
	 * @param size the side of the square the node covers, which the tree needs only while it is
	 *            built
	 */
	public Position(final int x, final int y, final int size) {
		this.x = x;
		this.y = y;
	}
}
