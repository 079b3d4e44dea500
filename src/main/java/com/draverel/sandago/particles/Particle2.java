package com.draverel.sandago.particles;

import android.graphics.PointF;

/**
 * One score token of FloatingScores: value points, drawn as unit * 10^power, flying to the score
 * box while attracted.
 */
public final class Particle2 {
	public int value;
	public int power;
	public int unit;
	public PointF position;
	public PointF velocity;
	public PointF acceleration;
	public boolean attracted;
	public float scale;
	public float scaleSpeed;
	public float alpha;
	public float alphaSpeed;
	public float pullStrength;

	/**
	 * PointF starts at (0, 0), so a new token is at rest at the origin until it is placed.
	 */
	public Particle2() {
		this.position = new PointF();
		this.velocity = new PointF();
		this.acceleration = new PointF();
	}
}
