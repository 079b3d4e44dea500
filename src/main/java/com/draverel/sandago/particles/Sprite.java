/*
 * Mutable state for one SpriteSystem sprite. type picks its bitmap, and wobble bounces between 0
 * and wobbleMax, which starts at 10.
 */
package com.draverel.sandago.particles;

import android.graphics.PointF;

public final class Sprite {
	public PointF position;
	public float  wobble;
	public float  wobbleSpeed;
	public float  wobbleMax;
	public float  life;
	public int    alpha;
	public int    alphaSpeed;
	float         spinSpeed;
	float         rotation;
	float         lifeDecay;
	byte          type;
	final SpriteSystem owner;
	
	public Sprite(final SpriteSystem owner) {
		this.owner = owner;
		this.wobbleMax = 10f;
		this.position = new PointF();
	}
}
