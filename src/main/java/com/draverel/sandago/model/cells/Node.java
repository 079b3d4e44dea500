/*
 * A quadtree node with four child slots; the dirty and visited flags mark which subtrees update
 * must walk, and a node marked again while its children update stays dirty for the next pass.
 */
package com.draverel.sandago.model.cells;

public class Node {
	protected final Position  position;
	protected final int       index;
	protected Node            parent;
	public    boolean         dirty;
	public boolean  visited;
	private   Node[]       children;

	public Node(final int id, final Position position) {
		this.position = position;

		this.children = new Node[4];
		index         = id;
	}

	/**
	 * Flags are cleared before the children run, so a requestRefresh climbing up during the walk
	 * sets visited again and keeps this node dirty.
	 */
	public boolean update() {
		dirty = false;
		boolean result = false;
		visited = false;
		for (int index = 0; index < 4; ++index) {
			Node child = children[index];
			if (child.dirty || child.visited)
				if (child.update())
					result = true;
		}
		dirty = result || visited;
		visited = false;
		return dirty;
	}

	/**
	 * child.index is the slot, so it must be 0 to 3.
	 */
	public final void addChild(final Node child) {
		children[child.index] = child;
		child.parent         = this;
	}

	public final Position getPosition() {
		return position;
	}


	public void detach() {
		for (int index = 0; index < 4; ++index) {
			if (children[index] != null) {
				children[index].detach();
				children[index] = null;
			}
		}
		parent = null;
	}
}
