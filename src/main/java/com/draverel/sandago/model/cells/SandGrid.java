/*
 * Runs a 40 by 40 falling-sand simulation holding a grain type, a sideways velocity and a stall
 * counter per cell. A fixed wall mask is read from a bitmap, and a row-major ARGB pixel buffer
 * mirrors the grains. Each step call moves every grain at most one cell, copies the pixels into
 * the shared small bitmap and reports diagonal landings as ambient volume. Once the pour queue is
 * complete, each step also drops a new grain at each of ten points in one of three randomly chosen
 * spawn sets. drainBottom removes grains from row 38, and save and restore write and read the
 * whole state in one fixed order.
 */
package com.draverel.sandago.model.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import com.draverel.sandago.R;
import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.PourQueue;
import com.draverel.sandago.model.PourerModel;
import com.draverel.sandago.model.SoundManager;
import com.draverel.sandago.model.StageModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public final class SandGrid {
    /**
     * Cell arrays are indexed [x][y] with y growing downward, and a grain type of 0 means empty.
     */
    public byte[][] grainTypes;
    public int[][] velocity;
    public int[][] stalls;
    public boolean[][] walls;
    /**
     * Row-major colours at index x + y * 40, updated together with grainTypes on every move,
     * spawn, drain and restore.
     */
    public int[] pixels;
    private boolean flipped;
    private Random random;
	private int landings;
    private Point[][] spawnPoints;
    private int spawnSide;
    private PourQueue source;
    private final PourerModel pourer;
	public SandGrid(Context context, PourQueue source, PourerModel pourer) {
		this.spawnSide = 0;
		this.grainCount = 0;
		this.source = source;
		this.pourer = pourer;
		
        this.grainTypes = new byte[40][40];
        this.walls = new boolean[40][40];
        this.pixels = new int[40 * 40];
        this.velocity = new int[40][40];
        this.stalls = new int[40][40];
        this.random = new Random();
        
        this.loadWalls(context);
        this.buildSpawnPoints();
	}
	private void buildSpawnPoints() {
		// Rows 0 to 4 hold hand-placed points for the left half and rows 5 to 9 their mirrors; the
		// column selects the spawn set.
		this.spawnPoints = new Point[10][3];
		
		// side 0:
		this.spawnPoints[0][0] = new Point(18, 1);
		this.spawnPoints[1][0] = new Point(9, 3);
		this.spawnPoints[2][0] = new Point(6, 6);
		this.spawnPoints[3][0] = new Point(5, 8);
		this.spawnPoints[4][0] = new Point(3, 13);
		
		// side 1:
		this.spawnPoints[0][1] = new Point(12, 2);
		this.spawnPoints[1][1] = new Point(7, 5);
		this.spawnPoints[2][1] = new Point(4, 10);
		this.spawnPoints[3][1] = new Point(2, 15);
		this.spawnPoints[4][1] = new Point(2, 16);
		
		// side 2:
		this.spawnPoints[0][2] = new Point(8, 4);
		this.spawnPoints[1][2] = new Point(5, 7);
		this.spawnPoints[2][2] = new Point(4, 9);
		this.spawnPoints[3][2] = new Point(3, 11);
		this.spawnPoints[4][2] = new Point(2, 14);
		
		// mirror the first five points onto the other half of the grid
		for (int spot = 0; spot < 5; ++spot) {
			for (int side = 0; side < 3; ++side) {
				// Mirrors about the centre, so (18, 1) becomes (40 - 18 - 1, 1) = (21, 1).
				int mirroredX = 40 - this.spawnPoints[spot][side].x - 1;
				this.spawnPoints[spot + 5][side] = 
					new Point(
							mirroredX, 
							this.spawnPoints[spot][side].y);
			}
		}
	}
	private void loadWalls(Context context) {
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.pourer_walls);
        
        final float[] hsv = new float[3];
        for (int y = 0; y < 40; ++y) {
            for (int x = 0; x < 40; ++x) {
                int color = bitmap.getPixel(x, y);
                Color.colorToHSV(color, hsv);
                // Any pixel with an HSV value above zero is a wall, so only pixels whose red,
                // green and blue are all zero stay open.
                this.walls[x][y] = hsv[2] > 0f;
            }
        }
        bitmap.recycle();		
	}
    /**
     * Grains spawned minus grains drained, or the saved value after restore; step skips all
     * movement while it is zero.
     */
    private int grainCount;
    public void step() {
    	this.landings = 0;
        
        if (this.grainCount > 0) {
            int start, end, increment;
            
            // The sweep direction alternates between calls: unflipped visits x from 39 down to 2,
            // flipped visits x from 1 up to 38.
            if (!this.flipped) {
	            start = 39;
	            end = 1;
                increment = -1;
            } else {
                start = 1;
                end = 39;
                increment = 1;
            }
            // Rows go bottom-up from 38, so a grain that falls into the row below, already
            // visited, is not moved again in the same step.
            for (int y = 38; y >= 0; --y) {
                int x = start;
                int base = y * 40;
                while (x != end) {
                    if (!this.walls[x][y] && this.grainTypes[x][y] != 0) {
                        int index = base + x;
                        // In the sideways phase, while |velocity| exceeds stalls, the grain tries
                        // one cell in the sign of velocity, carrying its velocity and stalls
                        // along, and stalls at (x, y) is then increased. With velocity 1 and
                        // stalls 0, a blocked grain gets stalls 1, and on the next step 1 > 1
                        // fails, so it falls instead.
                        if (Math.abs(this.velocity[x][y]) > this.stalls[x][y]) {
                            if (this.velocity[x][y] > 0) {
                                if (this.grainTypes[x + 1][y] == 0
                                && !this.walls[x + 1][y]) {
                                    this.grainTypes[x + 1][y] = this.grainTypes[x][y];
                                    this.grainTypes[x][y] = 0;
                                    this.pixels[index + 1] = this.pixels[index];
                                    this.pixels[index] = Color.TRANSPARENT;
                                    this.velocity[x + 1][y] = this.velocity[x][y];
                                    this.velocity[x][y] = 0;
                                    this.stalls[x + 1][y] = this.stalls[x][y];
                                    this.stalls[x][y] = 0;
                                }
                            } else {
                                if (this.grainTypes[x - 1][y] == 0
                                && !this.walls[x - 1][y]) {
                                    this.grainTypes[x - 1][y] = this.grainTypes[x][y];
                                    this.grainTypes[x][y] = 0;
                                    this.pixels[index - 1] = this.pixels[index];
                                    this.pixels[index] = Color.TRANSPARENT;
                                    this.velocity[x - 1][y] = this.velocity[x][y];
                                    this.velocity[x][y] = 0;
                                    this.stalls[x - 1][y] = this.stalls[x][y];
                                    this.stalls[x][y] = 0;
                                }
                            }
                            ++this.stalls[x][y];
                        } else {
                            // The falling phase tries straight down, then down-left, then
                            // down-right. The grain arrives with velocity and stalls of zero,
                            // since the copied values are overwritten right away.
                            if (this.grainTypes[x][y + 1] == 0
                            && !this.walls[x][y + 1]) {
                                this.grainTypes[x][y + 1] = this.grainTypes[x][y];
                                this.grainTypes[x][y] = 0;
                                this.pixels[index + 40] = this.pixels[index];
                                this.pixels[index] = Color.TRANSPARENT;
                                this.velocity[x][y + 1] = this.velocity[x][y];
                                this.velocity[x][y + 1] = 0;
                                this.stalls[x][y + 1] = this.stalls[x][y];
                                this.stalls[x][y + 1] = 0;
                            } else if (this.grainTypes[x - 1][y + 1] == 0
                            && !this.walls[x - 1][y + 1]) {
                                this.grainTypes[x - 1][y + 1] = this.grainTypes[x][y];
                                this.grainTypes[x][y] = 0;
                                this.pixels[index + 40 - 1] = this.pixels[index];
                                this.pixels[index] = Color.TRANSPARENT;
                                this.velocity[x - 1][y + 1] = this.velocity[x][y];
                                this.velocity[x - 1][y + 1] = 0;
                                this.stalls[x - 1][y + 1] = this.stalls[x][y];
                                this.stalls[x - 1][y + 1] = 0;
                                // Only the diagonal moves count as landings.
                                ++this.landings;
                            } else if (this.grainTypes[x + 1][y + 1] == 0
                            && !this.walls[x + 1][y + 1]) {
                                this.grainTypes[x + 1][y + 1] = this.grainTypes[x][y];
                                this.grainTypes[x][y] = 0;
                                this.pixels[index + 40 + 1] = this.pixels[index];
                                this.pixels[index] = Color.TRANSPARENT;
                                this.velocity[x + 1][y + 1] = this.velocity[x][y];
                                this.velocity[x + 1][y + 1] = 0;
                                this.stalls[x + 1][y + 1] = this.stalls[x][y];
                                this.stalls[x + 1][y + 1] = 0;
                                ++this.landings;
                            }
                        }
                    }
                    x += increment;
                } // for(x);
            } // for(y)
            // The flip and the bitmap upload happen only while grains exist, so with none the
            // bitmap is not updated.
            this.flipped = !this.flipped;
            StageModel.renderState.smallBitmap.setPixels(this.pixels, 0, 40, 0, 0, 40, 40);
        } // if (this.grainCount > 0) {
        
        // This step's landing count sets the ambient sound volume, 0 when no grain moved
        // diagonally.
        SoundManager.getInstance().setAmbientVolume(this.landings);
        
        if (this.source.isComplete()) {
			// One colour from the queue is used for all ten spawn points in this step, and PALETTE
			// maps that byte to its ARGB colour.
			byte nextGrain = (byte) this.source.nextColor();
			final int NEXT_COLOR = ColorPalette.PALETTE[nextGrain];
			this.spawnSide = random.nextInt(3);
			for (int spot = 0; spot < 10; ++spot) {
				Point point = this.spawnPoints[spot][this.spawnSide];
				// Left spots 0 to 4 push right with velocity 1, their mirrors 5 to 9 left with
				// velocity -1.
				this.velocity[point.x][point.y] = spot >= 5 ? -1 : 1;
                // Velocity and stalls are reset even when the spot is occupied, giving any grain
                // already there a fresh push; a new grain is added only if the spot is empty.
                this.stalls[point.x][point.y] = 0;
                
				if (this.grainTypes[point.x][point.y] == 0) {
					this.grainTypes[point.x][point.y] = nextGrain;
					this.pixels[point.x + point.y * 40] = NEXT_COLOR;				
					++this.grainCount;
				}
            }
            this.spawnSide = ++this.spawnSide % 3;				
		} // if(queue.isComplete)
    }
    public final byte drainBottom(int x) {
		// Reads row 38, the lowest row that step moves grains out of. It returns 0 when that cell
		// is empty, and only positive types are removed and uncounted.
		byte grain = this.grainTypes[x][38];
		if (grain > 0) {
			this.pixels[x + 38 * 40] = Color.TRANSPARENT;
			this.grainTypes[x][38] = 0;
			--this.grainCount;
		}
		return grain;
    }
	public final int getGrainCount() {
		return this.grainCount;
	}
	public final void save(ObjectOutputStream out) throws IOException {
		
		// The format is a header string and the grain count, then three bytes per cell from row 39
		// up to row 0, left to right within each row; velocity and stalls keep only their low 8
		// bits.
		out.writeUTF("PourerGrid");
		out.writeInt(this.grainCount);
		
		for (int y = 40 - 1; y >= 0; --y) {
			for (int x = 0; x < 40; ++x) {
		    	out.writeByte(this.grainTypes[x][y]);
		    	out.writeByte(this.velocity[x][y]);
		    	out.writeByte(this.stalls[x][y]);
			}
		}
	}
	/**
	 * Reads in the same order as save; pixels are rebuilt from the restored grain types, each in
	 * its palette colour as spawned.
	 */
	public final void restore(ObjectInputStream in) throws IOException {
		// The header is read to keep the stream aligned, but its value is not checked.
		in.readUTF();
		
		this.grainCount = in.readInt();
		
		for (int y = 40 - 1; y >= 0; --y) {
			for (int x = 0; x < 40; ++x) {
		    	this.grainTypes[x][y] = in.readByte();
		    	this.velocity[x][y] = in.readByte();
		    	this.stalls[x][y] = in.readByte();
		    	this.pixels[x + y * 40] = this.grainTypes[x][y] == 0 ? Color.TRANSPARENT : ColorPalette.PALETTE[this.grainTypes[x][y]];
			}
		}
	}
}
