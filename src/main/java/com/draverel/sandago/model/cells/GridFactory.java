/*
 * Supplies the size, leaves, leaf array and linking step for QuadTreeBuilder.
 */
package com.draverel.sandago.model.cells;

public interface GridFactory {
	int size();
	Node create(int index, Position position);
	Node[][] create();
	void link(Node[][] nodes);
}
