/*
 * A quadtree leaf that pulses one world cell's colour in and out while active, writing each frame
 * into the world's small pixel buffer. GridBuilder sets its eight neighbour links. activate starts
 * the pulse and marks this leaf and its unmarked ancestors dirty. update advances the pulse each
 * frame and tells the caller whether to stop checking, and detach drops every reference.
 */
package com.draverel.sandago.model.cells;

import android.graphics.Color;

import com.draverel.sandago.util.ColorUtils;
import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.particles.Sprite;
import com.draverel.sandago.particles.SpriteSystem;

import java.util.Random;

public final class Spark extends Node {
	/**
	 * Shared by all Sparks, so every 40th activation across them spawns a glow sprite.
	 */
	private static int spawnCount;
	private static Random random;
	private Sprite glow;
	public boolean active;
	public boolean pinned;
	private SandGridModel world;
	public int visitEpoch;
	public Cell cell;
	public Spark southWest;
	public Spark south;
	public Spark southEast;
	public Spark north;
	public Spark northWest;
	public Spark west;
	public Spark east;
	public Spark northEast;
	private float fadeStep;
	private float initialFade;
	private int pixelIndex;
	private float brightness;
	private int red, green, blue;
	private SpriteSystem effects;

	static {
		spawnCount = 0;
		random = new Random();
	}
	public Spark(int linearIndex, Position position, Cell cell, SandGridModel world) {
		super(linearIndex, position);
		this.initialFade = 25f;
		this.cell = cell;
		this.effects = SpriteSystem.getInstance();
		if (this.cell != null) {
			this.cell.selected = true;
		}
		this.world = world;
		this.pixelIndex = position.x + position.y * 81;
		// Per-spark pulse speed of 40 to 59 brightness per update.
		this.fadeStep = random.nextInt(20) + 40;
	}
	@Override
	public boolean update() {
		boolean stopChecking = false;
		
		if (this.active) {
			// With fadeStep 50, brightness goes from 200 to 250, then to 300, which clamps to 255
			// and reverses. On reaching 0 the pulse restarts only while the world reports the cell
			// can flow; otherwise the spark goes inactive.
			this.brightness += this.fadeStep;
			if (brightness >= 255f) {
				this.brightness = 255f;
				this.fadeStep = -this.fadeStep;
			} else if (this.brightness <= 0f) {
				this.brightness = 0f;
				if (this.world.canFlow(cell.col, cell.row)) {
					this.fadeStep = -this.fadeStep;					
				} else {
					this.active = false;
				}
			}
			if (glow != null) {
				glow.life = 1f;
			}

			this.world.smallPixels[pixelIndex] = Color.argb((int) this.brightness, this.red, this.green, this.blue);
			++this.world.collapseCount;
		}
		
		// True tells the caller this leaf is still busy, either pinned or pulsing.
		if (this.pinned || this.active) {
			stopChecking = true;
		}
		
		return stopChecking;
	}
	@Override
	public void detach() {
		this.southWest = null;
		this.south = null;
		this.southEast = null;
		this.north = null;
		this.northWest = null;
		this.west = null;
		this.east = null;
		this.northEast = null;
		this.parent = null;
		this.cell = null;
		this.glow = null;
		this.effects = null;
		this.world = null;
	}
	public void activate() {
		// careful with visited/dirty!
		if (this.cell.type == 0) {
			return;
		}
		this.active = true;				
		int colorNumber = ColorPalette.PALETTE[this.cell.type];
		
		// Teal cells pulse in white rather than their palette colour.
		if (ColorPalette.TEAL == this.cell.type) {
			colorNumber = Color.WHITE;
		}
		
		colorNumber = ColorUtils.muteColor(colorNumber);
		
		this.red = Color.red(colorNumber);
		this.green = Color.green(colorNumber);
		this.blue = Color.blue(colorNumber);
		// The pulse starts at a random brightness of 64 to 191.
		this.brightness = random.nextInt(128) + 64;
		if (++spawnCount % 40 == 0) {
			this.glow = effects.spawn(cell.col, cell.row, cell);				
		}

		// Marks this leaf dirty, then climbs the ancestors, marking each visited and dirty, until
		// it reaches the root or one already dirty or visited. The walk is skipped only when both
		// this leaf and its parent are already dirty.
		if (!this.dirty || !this.parent.dirty) {
			this.dirty = true;
			
			Node ancestor = this.parent;
			
			while (ancestor != null && (!ancestor.dirty && !ancestor.visited)) {
				ancestor.visited = true;
				ancestor.dirty = true;
				ancestor = ancestor.parent;
			}
		}
	}
}
