/*
 * Simulates a 162 by 162 grid of sand cells at two resolutions: a quadtree over single cells that
 * runs every frame, and a coarser tree over an 81 by 81 chunk grid that runs every fifth frame.
 * Each chunk covers two cells per axis. pixels is written here by addSandRow, moveSand and
 * readState, and update copies it and smallPixels into the shared frame bitmaps. requestDrop only
 * records a touch point; the next update flood-fills from it and reports the result to the game
 * progress. Stage masks set black wall cells, and writeState and readState pack each cell into one
 * byte in a fixed order.
 */
package com.draverel.sandago.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.Stage;
import com.draverel.sandago.util.ColorUtils;
import com.draverel.sandago.model.cells.Cell;
import com.draverel.sandago.model.cells.CellFactory;
import com.draverel.sandago.model.cells.GridBuilder;
import com.draverel.sandago.model.cells.Node;
import com.draverel.sandago.model.cells.QuadTreeBuilder;
import com.draverel.sandago.model.cells.Spark;
import com.draverel.sandago.model.levels.LevelLogic;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SandGridModel {
	public boolean needsRedraw;
	public boolean debugMode;
    public int frameCounter = 0;
	/**
	 * One colour per cell, indexed x + 162 * y, copied whole into the main bitmap on every update.
	 */
	public int[] pixels;

    /**
     * One entry per chunk, 81 by 81, copied into the thumbnail bitmap on every update.
     */
    public int[] smallPixels;
	/**
	 * Zeroed just before each cell-tree pass; the value left after that pass sets the music
	 * volume.
	 */
	public int activeSandCount;

	public BlobCounter blobCounter;
	private GameModel progress;

	/** Quadtree of cells */
	private Node cellTree;
	private Cell[][] grid;

	/**
	 * Indexed by ((x - 1) >> 1, (y - 1) >> 1) for a cell at (x, y), so cells 1 and 2 of a row
	 * share chunk 0 and cell 161 falls in chunk 80.
	 */
	Spark[][] chunkGrid;

	/** Down sized version of the grid, for improved movement performance. */
	private Node chunkTree;
	/**
	 * Reset only on the frames that run the chunk tree, but passed to playSandFall on every frame.
	 */
	public int collapseCount;
	private GrainSpreader chunkSpreader;
	private LevelLogic levelScript;

	private final boolean fineSandEffect;
	private Stage currentStage;
	/**
	 * Set by requestDrop and consumed by the next update; pendingX and pendingY are -1 once
	 * consumed.
	 */
	private boolean hasPendingDrop = false;
	private int pendingX;
	private int pendingY;
	/**
	 * Counts every updateChunk call, so only every GrainSpreader.STEP_INTERVAL-th call may
	 * activate a chunk.
	 */
	private int updateTicks = 0;

	private final Context context;



	public SandGridModel(final Context context, final Stage stage, final GameModel progress, boolean restoring,
			boolean fineSand) {
		this.context = context;
		this.progress = progress;
		this.fineSandEffect = fineSand;

		pixels = new int[162 * 162];

        smallPixels = new int[81  * 81];

		blobCounter = new BlobCounter();

		// main tree over the single cells
		final QuadTreeBuilder gridModel = new QuadTreeBuilder();
		gridModel.build(new CellFactory(this));
		cellTree =  gridModel.getRoot();
		grid = (Cell[][]) gridModel.getGrid();

		// chunk trees are bigger, but cover two tiles to reduces processing
		// overhead.
		final QuadTreeBuilder chunkModel = new QuadTreeBuilder();

		chunkModel.build(new GridBuilder(this));
		chunkGrid = (Spark[][]) chunkModel.getGrid();
		chunkTree = chunkModel.getRoot();
		chunkSpreader = new GrainSpreader(this);
		
		// Runs last because applying the mask writes into the grid cells built above.
		loadStage(stage, restoring);
	}

	/**
	 * Order per frame: apply a pending drop, run the level script, run the cell tree and copy
	 * pixels, run the chunk tree on every fifth frame, then copy smallPixels and play the sand
	 * sound.
	 */
	public final void update() {
		// The flood fill runs here on the update pass, not in requestDrop, so the grid is only
		// changed from the update side.
		if (hasPendingDrop) {
			PourStats stats = new PourStats();
			stats.x = pendingX;
			stats.y = pendingY;		
			FloodFill.fill(pendingX, pendingY, grid, this, stats);
			progress.onPour(stats);
			pendingX = -1;
			pendingY = -1;
			hasPendingDrop = false;
		}
		if (levelScript != null) {
			levelScript.update(this);
		}
		activeSandCount = 0;
		cellTree.update();
		SoundManager.getInstance().setMusicVolume(activeSandCount);
		FrameBuffer frame = StageModel.renderState;
		frame.mainBitmap.setPixels(pixels, 0, 162, 0, 0, 162, 162);
		this.frameCounter++;
		// frameCounter cycles 1, 2, 3, 4, 0, so the chunk branch runs once in five frames; dirty
		// is true only when that chunk pass returns true.
		this.frameCounter %= 5;
		if (frameCounter == 0) {
			collapseCount = 0;
			frame.dirty = chunkTree.update();
		} else {
			frame.dirty = false;
		}
		frame.thumbBitmap.setPixels(smallPixels, 0, 81, 0, 0, 81, 81);
		SoundManager.getInstance().playSandFall(collapseCount);
		
		
	}

	/**
	 * Writes up to 19 grains into row 1, in columns centerX - 10 through centerX + 8, taking
	 * colours from pourer indices 10 to 28. For example, centerX 81 covers columns 71 to 89.
	 * Occupied cells and colour values of 0 or less are left as they are.
	 */
	public final void addSandRow(int centerX, PourerModel pourer) {
		/** Y row of the grid where we'll pour. */
		final int GRID_Y2 = 1;
		final int FULL_SAND_WIDTH = 19;
		// now populate the first line with the pourers sand
		for (int x2 = 0; x2 < FULL_SAND_WIDTH; x2++) {
            int worldX = centerX + x2 - 10;
            // only pour sand if the cell is empty
            if (grid[worldX][GRID_Y2].isEmpty()) {
                byte color = pourer.colorAt(x2 + 10);
                if (color > 0) {
                    grid[worldX][GRID_Y2].setType(color);
                    // inline index calculation
                    pixels[worldX + (162 * GRID_Y2)] = ColorPalette.sampleColor(color, fineSandEffect);

                    if (color == ColorPalette.DARK_GREEN) {
                        // dark green grains start with a stack size of 1
                        grid[worldX][GRID_Y2].stackSize = 1;
                    }
                }
            }
        }
    }

	/**
	 * Accepts only points with both coordinates from 1 to 161 whose cell can flow. A true result
	 * means the drop is queued for the next update, and a second call before then replaces the
	 * point.
	 */
	public final synchronized boolean requestDrop(int x, int y) {
		boolean dropped = false;
		if (!(x <= 0 || y <= 0 || x >= 162 || y >= 162)) {		
			if (canFlow(x, y)) {
				hasPendingDrop = true;
				pendingX = x;
				pendingY = y;
				dropped = true;
			}		
		}
		return dropped;
	}

	/**
	 * Uses the same bounds and flow test as requestDrop and returns the cell's handle, or -1 when
	 * either test fails.
	 */
	public final synchronized int getSandType(int x, int y) {
		int sandType = -1;
		if (!(x <= 0 || y<= 0 || x >= 162 || y >= 162)) {
			if (canFlow(x, y)) {
				sandType = grid[x][y].handle;
			}
		}
		return sandType;
	}

	/**
	 * Whether the cell holds loose sand whose handle counts more than 2200
	 * grains.
	 */
	public final boolean canFlow(int x, int y) {
		// Empty, gray and dark green cells never flow; the blob size for the handle is only looked
		// up once the type and handle tests pass.
		final Cell cell = grid[x][y]; 
		boolean result = cell.type != 0 && cell.type != ColorPalette.GRAY && cell.type != ColorPalette.DARK_GREEN
				&& cell.handle > 0;
		if (result) {
			result = this.blobCounter.count(cell.handle) > 2200;
		}
		return result;
	}

	/**
	 * Reads the stage's mask image and turns lit pixels and the border into
	 * solid black cells.
	 */
	private void loadMask(Stage stage, Context context) {
		// The drawable is found by the stage id plus _mask. It is read one pixel inward, so
		// interior cell (col, row) takes mask pixel (col - 1, row - 1) and the 160 by 160 interior
		// maps onto the mask.
		Resources res = context.getResources();
		final int maskResId = res.getIdentifier(stage.getId() + "_mask", "drawable",
				context.getPackageName());
		final Bitmap maskBitmap = BitmapFactory.decodeResource(res, maskResId);
		float[] hsv = new float[3]; 
		for (int row = 0; row < 162; row++) {
			for (int col = 0; col < 162; col++) {
				if (col > 0 && row > 0 && col < 161 && row < 161) {
					int pixelValue = maskBitmap.getPixel(col - 1, row - 1);
					Color.colorToHSV(pixelValue, hsv);
					// Any pixel with a non-zero HSV value becomes wall, and a filled cell is reset
					// first. A dark pixel over an old wall cell removes that wall, so walls from a
					// previous stage's mask do not carry over.
					if (hsv[2] > 0) {
						if (grid[col][row].type > 0) {
							grid[col][row].reset(); 
						}
						grid[col][row].type = (byte) ColorPalette.BLACK;
					} else if (grid[col][row].type == ColorPalette.BLACK) {
						grid[col][row].removeGrain();
					}
				} else {
					// Row and column 0 and 161 are always wall, whatever the mask holds.
					grid[col][row].type = (byte) ColorPalette.BLACK;
				}
			}
		}
		maskBitmap.recycle();

	}

	/**
	 * Returns null outside 0 to 161 on either axis, unlike getChunk, which indexes the array
	 * directly.
	 */
	public final Cell getCell(int x, int y) {
		return x >= 0 && y >= 0 && x < 162 && y < 162 ? grid[x][y] : null;
	}

	/**
	 * Notify a chunk there's been a change.
	 */
	public final void updateChunk(int x, int y) {
		// The tick counts calls overall, not per cell. A chunk is activated only on every
		// STEP_INTERVAL-th call, and only if the cell can flow; other calls just advance the
		// counter.
		updateTicks++;
		int chunkX = (x - 1) >> 1;
		int chunkY = (y - 1) >> 1;
		if (updateTicks % GrainSpreader.STEP_INTERVAL == 0) {
			if (canFlow(x, y)) {
				chunkGrid[chunkX][chunkY].activate();
			}
		}
	}

	/**
	 * Queues the chunk holding the cell, or a neighbouring chunk of the
	 * cell's type.
	 */
	public final void updateChunkFor(int x, int y, Cell cell) {
		// Prefers the cell's own chunk. If that chunk's cell differs in type or handle, it tries
		// north, then north-west, then north-east, and takes the first whose cell type matches
		// without comparing handles. If none matches, it keeps its own chunk.
		int sandType = cell.handle;
		byte cellType = cell.type;
        
        Spark chunk = chunkGrid[(x - 1) >> 1][(y - 1) >> 1];

        // if the cell's type or handle is different, use a neighbour chunk with the same type
		if (cellType != chunk.cell.type || sandType != chunk.cell.handle) {
            boolean northFound = false;
            // check north
            if (chunk.north != null) {
                Spark spark = chunk.north;
                if (spark.cell.type == cellType) {
                    chunk = spark;
                    northFound = true;
                }
            }
            // check north-west
            if (!northFound && chunk.northWest != null) {
                Spark spark = chunk.northWest;
                if (spark.cell.type == cellType) {
                    chunk = spark;
                    northFound = true;
                }
            }
            // check north-east
            if (!northFound && chunk.northEast != null) {
                Spark spark = chunk.northEast;
                if (spark.cell.type == cellType) {
                    chunk = spark;
                }
            }
        }		
		chunkSpreader.spread(chunk);
	}

	public final Spark getChunk(final int x, final int y) {
		return chunkGrid[x][y];
	}

	/**
	 * Does nothing when the stage equals the current one. Otherwise it drops the old level script,
	 * applies the new mask and creates the stage's logic class through its no-argument
	 * constructor; a failure there is caught.
	 */
	public final void loadStage(Stage stage, boolean restoring) {
		if (this.currentStage == null || !this.currentStage.equals(stage)) {
			currentStage = stage;
			levelScript = null;
			loadMask(currentStage, context);
			Class<?> logic = stage.getLogicClass();

			if (logic != null) {

				try {
					levelScript = (LevelLogic) logic.newInstance();
					// When restoring, prepare is left to readState, which runs it after reading
					// the script's saved state.
					if (!restoring)
						levelScript.prepare(this);
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Layout: the tag GridModel, then 162 * 162 bytes by rows with y outer. Each byte holds
	 * stackSize in the high four bits and type in the low four, so stack 1 and type 3 give 0x13.
	 * The level script's own state follows.
	 */
	public final void writeState(ObjectOutputStream stream)
			throws IOException {
		stream.writeUTF("GridModel");
		for (int y = 0; y < 162; y++) {
			for (int x = 0; x < 162; x++) {
				Cell cell = grid[x][y];
				byte type = cell.type;
				byte stackSize = (byte) cell.stackSize;
				stream.writeByte((byte) ((byte) 
				        (stackSize << 4) | 
				        type | 
				        0 ));  
			}
		}

		if (levelScript != null)
			levelScript.writeState(stream);
	}

	/**
	 * Mirrors writeState: the tag is read and discarded, and each byte is split back into type and
	 * stack size. Every non-empty, non-black cell gets a random colour and a refresh request.
	 */
	public final void readState(ObjectInputStream stream)
			throws IOException {
		stream.readUTF();
		for (int y = 0; y < 162; y++) {
			for (int x = 0; x < 162; x++) {
				Cell cell = grid[x][y];
				byte r = stream.readByte();
				cell.type = (byte) (r & 0x0F);
				cell.stackSize = (byte) (r >> 4 & 0x0F);               
				if (cell.type > 0 && cell.type != ColorPalette.BLACK) {
					pixels[cell.cellIndex] = ColorUtils.randomColor(cell.type,
							this.fineSandEffect);
					cell.requestRefresh(true, true);

				}
			}
		}

		// Reads the script's saved state first and then runs prepare, the step loadStage skipped
		// when restoring.
		if (levelScript != null) {
			levelScript.readState(stream);
			levelScript.prepare(this);
		}

	}

	/**
	 * Breaks the links between cells, chunks and trees and drops the arrays, so the model cannot
	 * be used after this.
	 */
	public final void release() {
		pixels = null;
        smallPixels = null;
		cellTree.detach();
		chunkTree.detach();
		cellTree = null;
		chunkTree = null;

		for (int y = 0; y < 162; y++) {
			for (int x = 0; x < 162; x++) {
			    Cell cell = grid[x][y];
				cell.chunk = null;
				for (int i = 0; i < 8; i++) {
					cell.neighbors = null;
				}
				grid[x][y] = null;
			}
		}
		grid = null;
		chunkGrid = null;
	}

	/**
	 * Indices are flat pixel indices (x + 162 * y); the source pixel is cleared to 0.
	 */
	public final void moveSand(int from, int to) {
		pixels[to] = pixels[from];
		pixels[from] = 0;

	}
}
