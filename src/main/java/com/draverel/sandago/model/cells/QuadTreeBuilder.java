/*
 * Builds a quadtree whose leaves come from a GridFactory, and also stores each leaf in a square
 * array at its own coordinates. build must run first. It allocates the array, recurses from a root
 * covering a power of two at least the factory size, and then has the factory link the filled
 * array. After that, getRoot and getGrid return the results.
 */
package com.draverel.sandago.model.cells;

public final class QuadTreeBuilder {
	private Node[][] grid;
	private Node root;
	private GridFactory factory;
	public final void build(GridFactory factory) {
		this.factory = factory;
		final int GRID_SIZE = factory.size();
		double maximum = Math.log10(GRID_SIZE);
		double base = Math.log10(2);
		// For size 82, log2 is about 6.36, plus 1.5 gives 7.86, truncated to 7, so the root side
		// is 128.
		int generations = (int) ((maximum / base) + 1.5);
		double gridSize = Math.pow(2, generations);
		Position rootPosition = new Position(0, 0, (int) gridSize);
		Node root = new Node(-1, rootPosition);
		// The array must exist before subdivide, which writes leaves into it, and link must follow
		// once every leaf is in place.
		this.grid = factory.create();
		subdivide(root, (int) gridSize, rootPosition);
		factory.link(this.grid);
		this.root = root;
	}
	public final Node getRoot() {
		return this.root;
	}
	public final Node[][] getGrid() {
		return this.grid;
	}
	// "Three rules of Recursion"
	// 1: An ancestor can never be its own descendants.
	// 2: Every recursive call must change the state of at least 1 variable.
	// 3: Every recursive call must "compare" these state variables to some terminating condition.
	private void subdivide(Node root, int size, Position position) {
		// A block whose top-left corner lies outside the factory size does nothing, so its parent
		// keeps it as a childless node.
		if (position.x <= this.factory.size() - 1 && position.y <= this.factory.size() - 1) {
			int divisions = size >> 1;
			
			Position nwPosition = new Position(position.x, position.y, divisions);
			Position nePosition = new Position(nwPosition.x + divisions, nwPosition.y, divisions);
			Position swPosition = new Position(nwPosition.x, nwPosition.y + divisions, divisions);
			Position sePosition = new Position(nwPosition.x + divisions, nwPosition.y + divisions, divisions);
			
			Node northWest = null, northEast = null, southWest = null, southEast = null;
			
			if (divisions > 1) {
				// Child indices are 3 north-west, 2 north-east, 0 south-west and 1 south-east; the
				// south pair sits at y + divisions.
				northWest = new Node(3, nwPosition);
				northEast = new Node(2, nePosition);
				southWest = new Node(0, swPosition);
				southEast = new Node(1, sePosition);
			
				subdivide(northWest, divisions, nwPosition);			
				subdivide(northEast, divisions, nePosition);			
				subdivide(southWest, divisions, swPosition);			
				subdivide(southEast, divisions, sePosition);
			} else {
				// At a 2 by 2 block the four children are 1 by 1 leaves; with size 82 the block
				// corners are even and at most 80, so leaf coordinates stay within 0 to 81.
				northWest = createLeaf(3, nwPosition);
				northEast = createLeaf(2, nePosition);
				southWest = createLeaf(0, swPosition);
				southEast = createLeaf(1, sePosition);
				
				this.grid[nwPosition.x][nwPosition.y] = northWest;
				this.grid[nePosition.x][nePosition.y] = northEast;
				this.grid[swPosition.x][swPosition.y] = southWest;
				this.grid[sePosition.x][sePosition.y] = southEast;
			}
			root.addChild(northWest);
			root.addChild(northEast);
			root.addChild(southWest);
			root.addChild(southEast);			
		}
	}
	private Node createLeaf(int childIndex, Position position) {
		return factory.create(childIndex, position);
	}	
}
