/*
 * Runs a pool-backed particle effect as a view element. emit places a particle, and each
 * drawContent call advances every particle by the elapsed seconds, moves dead ones to the pool,
 * then draws the rest as the decoded bitmap or as small squares. clear empties both lists and
 * recycles the bitmap, after which particles are drawn as squares.
 */
package com.draverel.sandago.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;

import com.draverel.sandago.view.ViewElement;

import java.util.ArrayList;
import java.util.Random;

/**
 * Simple particle emitter system, each emitter maps to {@link ViewElement} so
 * {@link #draw(Canvas, float)} should be delegated to with the emitter.
 * 
 */
public final class ParticleEmitter extends ViewElement {
	/**
	 * Live particles; pool holds dead ones for emit to reuse.
	 */
	private ArrayList particles;
	private ArrayList pool;
	private Paint paint;
	private Random random;
	private float density;
	
	private Bitmap bitmap;
	private Point center;
	private Matrix matrix;
	
	public ParticleEmitter(Context context, Rect viewBounds, int bitmapRes) {
		super(context, viewBounds.left, viewBounds.top, viewBounds.width(),
				viewBounds.height());
		
		density = context.getResources().getDisplayMetrics().density;
		
		particles = new ArrayList();
		pool = new ArrayList();
		random = new Random();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		
		matrix = new Matrix();
		
		if (bitmapRes > 0) {
			bitmap = BitmapFactory
					.decodeResource(context.getResources(), bitmapRes);
			
			// Pixel center of the bitmap, used so that each particle is drawn centered on its
			// position.
			center = new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}
	}
	
	@Override
	public void drawContent(Canvas canvas, float seconds) {
		Particle particle;
		// Update
		for (int i = particles.size() - 1; i >= 0; i--) {
			particle = (Particle) particles.get(i);
			
			particle.rotation += particle.spinSpeed * seconds;
			particle.life += particle.lifeSpeed * seconds;
			// alpha is an int, so each step's fractional gain is dropped before the clamp to
			// 0..255.
			particle.alpha += particle.alphaSpeed * seconds;
			particle.scale += particle.scaleSpeed * seconds;
			
			if (particle.alpha < 0) {
				particle.alpha = 0;
			}
			
			if (particle.alpha > 255) {
				particle.alpha = 255;
			}
			
			particle.velocity.offset(particle.acceleration.x * seconds,
					particle.acceleration.y * seconds);
			particle.position.offset(particle.velocity.x * seconds,
					particle.velocity.y * seconds);
			
			// With a lifeSpeed between -1 and -2 per second from emit, a particle lives 0.5 to 1
			// second.
			if (particle.life <= 0) {
				particles.remove(i);
				pool.add(particle);
			}
		}
		// Draw
		int count = particles.size();
		for (int i = 0; i < count; i++) {
			particle = (Particle) particles.get(i);
			paint.setAlpha(particle.alpha);
			if (bitmap != null) {
				matrix.reset();
				
				// The bitmap is centred on the origin, then scaled, rotated and moved into place.
				matrix.preScale(particle.scale, particle.scale);
				
				matrix.preTranslate(-center.x, -center.y);
				matrix.postRotate(particle.rotation);
				matrix.postTranslate(particle.position.x, particle.position.y);
				
				canvas.drawBitmap(bitmap, matrix, paint);
			} else {
				paint.setColor(particle.color);
				// Without a bitmap, each particle is a 3 by 3 pixel square in its own color.
				canvas.drawRect(particle.position.x - 1.5f,
						particle.position.y - 1.5f, particle.position.x + 1.5f,
						particle.position.y + 1.5f, paint);
			}
		}
	}
	
	public Particle emit(int x, int y) {
		Particle particle;
		// Recycle dead particles, otherwise create a new one
		if (pool.size() > 0) {
			particle = (Particle) pool.get(0);
			pool.remove(0);
		} else {
			particle = new Particle(this);
		}
		particle.acceleration.set(0, 0);
		particle.velocity.set(0, 0);
		// x and y are scaled by the screen density, so callers pass density-independent units: 100
		// at density 2 gives 200 pixels.
		particle.position.set(x * density, y * density);
		particle.scaleSpeed = 0.0f;
		particle.scale = 1.0f;
		particle.spinSpeed = 180.0f * random.nextFloat();
		particle.life = 1.0f;
		particle.lifeSpeed = -1.0f * (1.0f + random.nextFloat());
		particle.alpha = 0;
		// Starts transparent and fades in at 255 per second, so it becomes fully opaque after one
		// second if it is still alive.
		particle.alphaSpeed = 255;
		particle.color = Color.WHITE;
		particles.add(particle);
		return particle;
	}
	
	/**
	 * Recycling the bitmap and setting it to null sends later draws to the square branch.
	 */
	public void clear() {
		particles.clear();
		pool.clear();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
}
