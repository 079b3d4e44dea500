/*
 * Mutable state for one ParticleEmitter particle. Position, velocity and acceleration are created
 * once here and are reset by emit when the particle is taken back from the pool.
 */
package com.draverel.sandago.particles;

import android.graphics.PointF;

public final class Particle {
	public PointF position;
	public PointF velocity;
	public PointF acceleration;
	public float life;
	public int alpha;
	public int alphaSpeed;
	public float scale;
	public float scaleSpeed;
	
	float spinSpeed;
	float rotation;
	float lifeSpeed;
	int color;
	
	final ParticleEmitter owner;
	
	public Particle(final ParticleEmitter _emitter) {
		this.owner = _emitter;
		this.position = new PointF();
		this.velocity = new PointF();
		this.acceleration = new PointF();
	}
}
