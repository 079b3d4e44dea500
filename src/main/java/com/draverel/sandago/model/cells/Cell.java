/*
 * Simulates one grid cell per update. A gray cell polls one orthogonal neighbor at a time and can
 * take the type of a refreshing blob. A displaced grain is pushed to an empty neighbor or along
 * pushDirection. An acid grain eats one neighbor per step, and any grain falls south, then
 * southwest, then southeast. Once a grain settles, its blob handle is merged with same-type
 * orthogonal neighbors in the shared BlobCounter. requestRefresh marks the cell and its Node
 * ancestors dirty so the tree walk visits it again, and colors live in board.pixels at cellIndex.
 */
package com.draverel.sandago.model.cells;

import android.util.Log;

import com.draverel.sandago.model.BlobCounter;
import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;

/**
 * One cell of the 162x162 grid and a leaf of the Node tree. type 0 means empty. A positive
 * prevType means a displaced grain is waiting to move. handle is a blob id that is counted in
 * handles.
 */
public final class Cell extends Node {
	private SandGridModel board;
	public  byte  type     = 0;
	public  byte  prevType = 0;
	/**
	 * Pixel color of the displaced grain, written to whichever cell finally receives it.
	 */
	public  int prevValue;
	private BlobCounter handles;
	public int  handle   = 0;
	/**
	 * Carried along with the grain on each fall and decremented once per grain an acid cell
	 * consumes; the cell is cleared by reset once it drops below zero.
	 */
	public int  stackSize = 0;
	public boolean changed;
	public boolean refreshing;
	public Spark    chunk    ;
	public int       layer      =    0;
	private boolean acid            ;
	/**
	 * Set on orthogonal neighbors when this cell's label changes; it suppresses that neighbor's
	 * next board.updateChunk call and is then cleared.
	 */
	private boolean pending         ;
	/**
	 * Orthogonal neighbor slot polled by a refreshing gray cell, cycling 0, 2, 4, 6 (north, east,
	 * south, west).
	 */
	private int      sourceIndex     ;
	/**
	 * Neighbor slot, possibly with a small random fraction, used for a pending grain when no empty
	 * neighbor exists.
	 */
	private float   pushDirection  ;
	protected final int col   ;
	protected final int row   ;
	public int cellIndex;
	public Cell southWest;
	public Cell south    ;
	public Cell southEast;
	public Cell northWest;
	public Cell north    ;
	public Cell northEast;
	public Cell east     ;
	public Cell west     ;
	/**
	 * Filled by CellFactory.link clockwise from north: 0 north, 1 northeast, 2 east, 3 southeast,
	 * 4 south, 5 southwest, 6 west, 7 northwest; slots past the grid edge stay null.
	 */
	public Cell[] neighbors = new Cell[8];
	public  boolean selected ;
	public  boolean moved ;

	public Cell(final int sid, final Position position, final SandGridModel board, BlobCounter handles) {
		super(sid, position);
		col        = position.x;
		row        = position.y;
		this.board = board;
		this.handles = handles;
		// Row-major index into board.pixels; for example col 3, row 2 gives 3 + 2 * 162 = 327.
		cellIndex = col + row * 162;
	}

	@Override
	public final boolean update() {
		// black cells are only processed while a displaced grain is still waiting to move
		if (type == ColorPalette.BLACK && prevType == 0)
			return false;

		// A refreshing gray cell checks one orthogonal neighbor per call and copies its type only
		// when that neighbor's blob is counted at 2200 or more, so color spreads through gray
		// regions one cell per pass.
		if (type == ColorPalette.GRAY && refreshing) {
			Cell source = neighbors[sourceIndex];
			sourceIndex += 2;
			if (sourceIndex >= 8) {
				sourceIndex = 0;
			}
			boolean refresh = source.type > 0 && source.refreshing && source.type != ColorPalette.GRAY && handles.count(source.handle) >= 2200;
			if (refresh) {
				type                 = source.type;
				board.pixels[cellIndex] = ColorPalette.sampleColor(source.type, true);
				changed       = true;
				refreshing    = true;
			}
			// The newly recolored cell wakes its gray neighbors with forceUp so the spread
			// continues next pass.
			if (refresh) {
				for (int index = 0; index < 8; index += 1) {
					if (neighbors[index].type == ColorPalette.GRAY)
						neighbors[index].requestRefresh(true, false);
				}
			}
		}
		if (type != 0) {
			if (hasPendingMove()) {
				// Truncation drops the random fraction added below, so 5.03 still selects slot 5.
				int direction = (int) pushDirection;

				boolean pickedNewPosition = false;
				// A waiting grain goes to the first empty neighbor, scanning clockwise from north.
				// Black cells skip this scan.
				find_adjacent_refresh_spot: if (type != ColorPalette.BLACK) {
					for (int index = 0; index < 8; index++) {
						if (neighbors[index] == null) continue;
						if (neighbors[index].type == 0) {
							neighbors[index].setType((byte) prevType);
							board.pixels[neighbors[index].cellIndex] = prevValue;
							pickedNewPosition = true;
							break find_adjacent_refresh_spot;
						}
					}
				}

				// Otherwise pushDirection picks a neighbor index. Negative values are shifted by 8
				// and then taken mod 8, so -3 becomes 5 and 10 becomes 2.
				if (!pickedNewPosition) {
					if (direction < 0) {
						direction += 8;
					}
					direction = direction % 8;
					Cell my_neighbor = neighbors[direction];
					if (my_neighbor != null && my_neighbor.type != ColorPalette.BLACK) {
						if (my_neighbor.type == ColorPalette.BLACK) {
							pushDirection = 0f;
						}
						// If that neighbor is already holding a waiting grain, the north neighbor
						// is tried instead.
						if (my_neighbor.hasPendingMove())
							my_neighbor = neighbors[0];
						if (!my_neighbor.hasPendingMove() && my_neighbor.type != ColorPalette.BLACK) {

							// Jitter shifts the stored direction: strictly between 4 and 8 it
							// rises by up to 0.05, in (0, 4] it falls by up to 0.05, otherwise it
							// stays; the slot only changes when the value sits within 0.05 of a
							// whole number, as 3.02 - 0.04 = 2.98 gives slot 2.
							float		random	=	0f;
							if (pushDirection > 4f) {
								random	=	(float) (Math.random() * .05);
								if (pushDirection >= 8f) {
									random	=	0f;
								}
							} else if (pushDirection > 0f) {
								random	=	(float) (Math.random() * -.05);
							}

							// On an occupied neighbor placeGrain swaps in and hands that neighbor
							// its own pending move, so displacement can travel as a chain over
							// later updates.
							my_neighbor.placeGrain(pushDirection + random, prevType, prevValue);
							pickedNewPosition = true;
						}
					}
				}
				// Clearing prevType ends the pending state; if nothing was picked, the grain keeps
				// waiting and hasPendingMove keeps the cell dirty.
				if (pickedNewPosition) {
					prevType     = 0;
					prevValue =       0;
				}
				moved = pickedNewPosition;
			}
			dirty = false;
			// A grain runs the fall step only after requestRefresh with forceDown set moved, or on
			// every pass while it is acid.
			if (moved || acid) {
				moved = false;
				if (type != ColorPalette.BLACK) {
					if (acid) {
						// An acid grain consumes one orthogonal neighbor that is not acid per step,
						// tried in the order south, west, east, north. If stackSize goes below
						// zero, the grain is cleared.
						if (south.type != 0 && !south.acid && south.type != ColorPalette.BLACK) {
							south.removeGrain();
							stackSize--;
						} else if (west.type != 0 && !west.acid && west.type != ColorPalette.BLACK) {
							west.removeGrain();
							stackSize--;
						} else if (east.type != 0 && !east.acid && east.type != ColorPalette.BLACK) {
							east.removeGrain();
							stackSize--;
						} else if (north.type != 0 && !north.acid && north.type != ColorPalette.BLACK) {
							north.removeGrain();
							stackSize--;
						}
						if (stackSize < 0) {
							reset();
						}
					}
					// Falling prefers straight down, then southwest, then southeast; only diagonal
					// moves add to board.activeSandCount.
					Cell move_to_here_next_cycle  =  null;
					if (south.type == 0) {
						move_to_here_next_cycle = south;
					} else if (southWest.type == 0) {
						move_to_here_next_cycle = southWest;
						board.activeSandCount += 1;
					} else if (southEast.type == 0) {
						move_to_here_next_cycle = southEast;
						board.activeSandCount += 1;
					}
					if (move_to_here_next_cycle != null) {
						// Type, acid flag, stackSize and pixel move to the target, and this cell
						// gives up its handle; forceDown on the target makes it try to fall again
						// next pass.
						move_to_here_next_cycle.type             = type;
						if (move_to_here_next_cycle.handle > 0)
							Log.w("Sandago", "The move targets pile id is not zero! " + move_to_here_next_cycle.handle);
						move_to_here_next_cycle.acid               = type == ColorPalette.DARK_GREEN;
						move_to_here_next_cycle.refreshing         = false;
						move_to_here_next_cycle.stackSize          = stackSize;
						move_to_here_next_cycle.requestRefresh(false, true);
						stackSize                           = 0;
						board.pixels[move_to_here_next_cycle.cellIndex] = board.pixels[cellIndex];
						board.pixels[cellIndex]                = 0;
						if (handle > 0) {
							handles.decrement(handle);
							handle = 0;
						}
						type                                      = 0;
						// Waking the grain above, or both diagonal grains above when north is
						// empty or black, lets a column collapse one cell per pass.
						if (north.type > 0 && north.type != ColorPalette.BLACK) {
							north.requestRefresh(false, true);
						} else {
							if (northWest.type > 0 && northWest.type != ColorPalette.BLACK) {
								northWest.requestRefresh(false, true);
							}
							if (northEast.type > 0 && northEast.type != ColorPalette.BLACK) {
								northEast.requestRefresh(false, true);
							}
						}
					} else {
						// A grain that cannot fall is sent through blob labelling below.
						refreshing = true;
						changed                = true;
					}
				}
			}
			// Blob labelling gives the cell the smallest positive handle among its own and its
			// same-type orthogonal neighbors'. A candidate left at Integer.MAX_VALUE means no
			// labelled neighbor exists and the cell has no handle, so a new handle is allocated.
			if (refreshing && changed) {

				Cell north     =  this.north;
				Cell east      =  this.east;
				Cell west      =  this.west;
				Cell south     =  this.south;
				int    candidate =  handle > 0 ? handle : Integer.MAX_VALUE;
				int north_handle = north.type == type && north.handle > 0 ? north.handle : -1;
				int east_handle  = east.type == type && east.handle > 0 ? east.handle : -1;
				int west_handle  = west.type == type && west.handle > 0 ? west.handle : -1;
				int south_handle = south.type == type && south.handle > 0 ? south.handle : -1;

				if (north_handle > 0) {
					candidate = Math.min(candidate, north_handle);
				}
				if (east_handle > 0) {
					candidate = Math.min(candidate, east_handle);
				}
				if (west_handle > 0) {
					candidate = Math.min(candidate, west_handle);
				}
				if (south_handle > 0) {
					candidate = Math.min(candidate, south_handle);
				}
				if (candidate == Integer.MAX_VALUE) {
					handle      = handles.allocate();
					changed     = true;
				} else if (candidate == handle) {
					changed = false;
					if (!pending) {
						board.updateChunk(col, row);
					}
					pending = false;
				} else if (candidate != handle) {
					handles.decrement(handle);
					handle        = candidate;
					final int prev_count = handles.count(handle);
					final boolean prev_big  = prev_count >= 2200;
					handles.increment(handle);
					final int current_count   = prev_count + 1;
					final boolean current_big = current_count >= 2200;
					if (!prev_big && current_big) {
						board.updateChunkFor(col, row, Cell.this);
					}
					changed = true;
				}
				// Any label change makes the four orthogonal neighbors relabel next pass, so the
				// smallest handle floods across the blob one cell per pass.
				if (changed) {
					north.requestRefresh(true, false);
					east.requestRefresh(true, false);
					west.requestRefresh(true, false);
					south.requestRefresh(true, false);
					north.pending = true;
					east.pending  = true;
					west.pending  = true;
					south.pending = true;
				}
			}

			// A refreshing gray cell stays dirty while any orthogonal neighbor is neither gray nor
			// black, so it keeps polling for a source.
			boolean neighbors = false;
			if (refreshing && type == ColorPalette.GRAY) {
				find_unrefreshing_neighbors: for (int index = 0; index < 8; index += 2) {
					final Cell cell = Cell.this.neighbors[index];
					if (cell.type != ColorPalette.GRAY && cell.type != ColorPalette.BLACK) {
						neighbors = true;
						break find_unrefreshing_neighbors;
					}
				}
			}
			// && binds tighter than ||, so changed counts only for a nonempty cell; a false result
			// lets the parent skip this cell until requestRefresh marks it again.
			dirty = moved || changed && type > 0 || hasPendingMove() || neighbors;
			return dirty;
		}
		// Empty cells report no further work.
		return false;
	}

	public final boolean hasPendingMove() {
		return prevType > 0;
	}

	/**
	 * Releases any handle so the cell is relabelled, recomputes the acid flag, and refreshes with
	 * both flags so the new grain relabels and also tries to fall.
	 */
	public final void setType(final byte type) {
		if (handle > 0) {
			handles.decrement(handle);
			handle = 0;
		}
		this.type                                     = type;
		acid                      =     (type == ColorPalette.DARK_GREEN);
		refreshing                =      false;
		requestRefresh(true, true);
	}

	public final boolean isEmpty() {
		return type == 0;
	}

	/**
	 * Clears the grain, its pixel, handle and pending grain, then wakes the grain above (or the
	 * diagonal grains above) with forceDown so it falls into the gap.
	 */
	public final void removeGrain() {
		board.pixels[cellIndex] =  0;
		if (handle > 0) {
			handles.decrement(handle);
			handle = 0;
		}
		type                                        =         0;
		changed                       =      true;
		  refreshing                    =     true;
		  prevType                      =     0;
		if (north.type > 0 && north.type != ColorPalette.BLACK) {
			north.requestRefresh(true, true);
		} else {
			if (northWest.type > 0 && northWest.type != ColorPalette.BLACK) {
				northWest.requestRefresh(true, true);
			}
			if (northEast.type > 0 && northEast.type != ColorPalette.BLACK) {
				northEast.requestRefresh(true, true);
			}
		}
	}

    /**
     * Empties the cell but keeps prevType, unlike removeGrain.
     */
    public final void reset() {
        board.pixels[cellIndex] =    0;
	      if (handle > 0) {
            handles.decrement(handle);
            handle   =       0;
        }
        type           =       0;
	      changed                              = true;
        refreshing             =  true;
    }

	/**
	 * Returns false and changes nothing on an empty cell. forceDown sets moved and clears
	 * refreshing so the next update runs the fall step; changed is overwritten with forceUp rather
	 * than combined with it.
	 */
	public final boolean requestRefresh(final boolean forceUp, final boolean forceDown) {
		boolean requested = false;
		if (type != 0) {
			if (forceDown) {
				moved    = true;
				refreshing = false;
			}

			changed                      = forceUp;
			if (dirty && parent.dirty) {
				requested = true;
			} else {
				dirty = true;
				// Marking climbs only until an ancestor is already dirty or visited, so repeated
				// requests in one area stop early.
				Node climber = parent;
				while (climber != null && !climber.dirty && !climber.visited) {
					climber.visited = true;
					climber.dirty = true;
					climber = climber.parent;
				}
				requested = true;
			}
		}
		return     requested;
	}

	@Override
	public final void detach() {
		southWest = null;
		south     = null;
		southEast = null;
		northWest = null;
		north     = null;
		northEast = null;
		east      = null;
		west      = null;
		chunk     = null;
		board     = null;
	}

	/**
	 * On an empty cell, the grain simply lands. On an occupied cell, the grain swaps in, and the
	 * old type and pixel become the pending move that is carried on by update.
	 */
	public final void placeGrain(final float pushDirection, final int prevType, final int prevValue) {
		if (type == 0) {
			this.prevType = 0;
			setType((byte) prevType);
			board.pixels[cellIndex] = prevValue;
		} else {
			// The displaced grain's type and pixel are saved for update, the handle is released,
			// and pending keeps the next labelling from calling updateChunk.
			this.prevType        = type;
			this.prevValue = board.pixels[cellIndex];
			if (handle > 0) {
				handles.decrement(handle);
				handle = 0;
			}
			this.type         = (byte) prevType;
			pending    = true;
			this.pushDirection = pushDirection;
			board.pixels[cellIndex] = prevValue;
			requestRefresh(false, false);
		}
	}
}
