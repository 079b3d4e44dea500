/*
 * Turns a score into floating tokens, one for each 5, 2 or 1 in every decimal place. The tokens
 * start on a circle around (160, 160), are pulled toward the center of bounds, and shrink away
 * once they pass below its top. spawn takes objects from pool, or makes new ones, and adds them to
 * active. update advances active by a fixed step and writes each live token's place, unit and
 * position into StageModel.renderState; spent tokens go to finished until recycleFinished returns
 * them to pool. setBounds must run before update moves an attracted token, since update reads
 * bounds.
 */
package com.draverel.sandago.particles;

import android.graphics.PointF;
import android.graphics.RectF;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.model.StageModel;

import java.util.ArrayList;
import java.util.Random;

public final class FloatingScores {
	private ArrayList pool;
	private Random random;
	private float[] sizes;
	private PointF scratch;
	private RectF area;
	public ArrayList active;
	private ArrayList finished;
	private RectF bounds;

	public FloatingScores() {
		this.scratch = new PointF();
		this.random = new Random();
		this.area = new RectF(0.0f, 0.0f, 320.0f, 480.0f);
		this.active = new ArrayList(5);
		float size = 40.0f;
		this.sizes = new float[5];
		for (int i = 0; i < 5; ++i) {
			this.sizes[i] = size;
			// Each place is 0.7 times the one below it: 40, 28, 19.6, 13.72, 9.604. This is both
			// the spawn radius and the starting speed.
			size *= 0.7;
		}
		this.pool = new ArrayList();
		this.finished = new ArrayList();
	}
	
	public final void setBounds(){
		bounds = new RectF(170f, 420f, 220f, 470f);
	}
	
	public final void update() {
		int total = 0;
		FrameBuffer frame = StageModel.renderState;
		frame.pointCount = 0;
		// Walks backwards so that remove(i) does not skip the next token.
		for (int i = this.active.size() - 1; i >= 0; --i) {

			Particle2 item = (Particle2) this.active.get(i);

			if (item.attracted) {
				scratch.set(bounds.centerX() - item.position.x,
						bounds.centerY() - item.position.y);
				float length = scratch.length();
				scratch.set(scratch.x / length, scratch.y / length);
				// The pull toward the bounds center is added to acceleration on every call, so
				// attracted tokens speed up the longer they fly.
				item.acceleration.offset(scratch.x * item.pullStrength,
						scratch.y * item.pullStrength);
				item.velocity.offset(item.acceleration.x * 0.02f,
						item.acceleration.y * 0.02f);
			}
			// Each call advances by a fixed 0.02 seconds, whatever the real frame time.
			item.position.offset(item.velocity.x * 0.02f, item.velocity.y * 0.02f);
			item.alpha += item.alphaSpeed * 0.02f;
			item.scale += item.scaleSpeed * 0.02f;
			// Below the top edge (420), a token stops and shrinks by 0.2 per call, so it is
			// removed about five calls later.
			if (item.position.y > bounds.top) {
				item.alphaSpeed = -1024.0f;
				item.scaleSpeed = -10.0f;
				item.velocity.set(0.0f, 0.0f);
			}
			if (item.scale <= 0.0f) {
				this.active.remove(i);
				finished.add(item);
			} else {

				// Tokens beyond the frame's slot count keep moving but are not written, so they
				// are not drawn.
				if (total < frame.pointPower.length) {
					frame.pointPower[total] = item.power;
					frame.pointUnit[total] = item.unit;
					frame.pointX[total] = item.position.x;
					frame.pointY[total] = item.position.y;
					total++;
				}
				
			}
			frame.pointCount = total;
		}

	}

	public ArrayList getFinished() {
		return this.finished;
	}

	public void recycleFinished() {
		for (int i = 0, count = finished.size(); i < count; i++) {
			pool.add(finished.get(i));
		}
		finished.clear();
	}

	/**
	 * Splits each decimal digit into 5, 2 and 1 tokens. For example, 37 gives a 2 and a 5 in the
	 * units place (power 0) and a 2 and a 1 in the tens place (power 1). The fifth place (power 4)
	 * takes all that is left above it, so 120000 gives 12 in tokens of 10000. Returns the last
	 * token, or null when value is 0 or less.
	 */
	public final Particle2 spawn(final int value) {
		int remaining = value;
		int index = 0;
		Particle2 item = null;
		while (remaining > 0) {
			int digit = index < this.sizes.length - 1 ? remaining % 10 : remaining;
			while (digit > 0) {
				int realAmount = 0;
				int unit = 0;
				int nextUnit = 0;
				if (digit >= 5) {
					unit = 5;
					nextUnit = 5;
				} else if (digit >= 2) {
					unit = 2;
					nextUnit = 2;
				} else if (digit > 0) {
					unit = 1;
					realAmount = 1;
					nextUnit = 1;
				}
				digit -= unit;
				remaining -= nextUnit;
				if (this.pool.size() > 0) {
					item = (Particle2) this.pool.get(0);
					this.pool.remove(0);
				} else {
					item = new Particle2();
				}
				
				// For example, unit 2 in place index 1 gives 20.
				realAmount = (int) (unit * Math.pow(10, index));

				item.value = realAmount;
				item.scale = 1.0f;
				item.scaleSpeed = 0.0f;
				item.alpha = 255.0f;
				item.alphaSpeed = 0.0f;
				item.pullStrength = (10 - index ^ 2) * 0.5f;
				
				
				//bitmap stuff
				item.power = index;
				item.unit = unit;
				
				// sizes has 5 entries, one per place up to the fifth, which index never passes.
				item.velocity.set(0.0f, this.sizes[index]);
				item.acceleration.set(0.0f, 0.0f);
				item.attracted = true;
				final float offset = this.sizes[index];
				// Start at a random angle on a circle around (160, 160)
				final PointF pos = item.position;
				pos.set(0.0f, offset);
				final double f = this.random.nextDouble() * Math.PI * 2.0;
				pos.set(
						(float) (Math.cos(f) * pos.x - Math.sin(f) * pos.y),
						(float) (Math.sin(f) * pos.x + Math.cos(f) * pos.y));
				pos.offset(160f, 160f);
				// Velocity points outward from (160, 160) with a length equal to sizes[index],
				// replacing the value set above.
				item.velocity.set(item.position.x - 160f, item.position.y - 160f);
				
				this.active.add(item);
			}
			remaining /= 10;
			++index;
		}
		
		return item;
	}
}
