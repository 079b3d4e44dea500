/*
 * Manages short-lived spinning sprites created from cells. spawn takes a sprite from pool or makes
 * one, sets it up from the cell's type and queues it in spawned. Each updateAndDraw moves the
 * queue into active, advances every sprite, returns expired ones to pool, then draws each with the
 * bitmap for its type. getInstance creates the shared instance lazily, and init must load the
 * bitmaps, matrix and paint before anything is drawn. release recycles the bitmaps and drops the
 * instance, so a later getInstance needs init again.
 */
package com.draverel.sandago.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.draverel.sandago.R;
import com.draverel.sandago.model.SoundManager;
import com.draverel.sandago.model.cells.Cell;

import java.util.ArrayList;
import java.util.Random;

public final class SpriteSystem {
	private Matrix matrix;
	private Paint paint;
	
	public static SpriteSystem getInstance() {
		if(instance == null){
			instance = new SpriteSystem();
		}
		return instance;
	}
	
	public void init(Context context){
		matrix = new Matrix();
		bitmaps = new Bitmap[6];
		bitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_type1);
		bitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_type2);
		bitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_type3);
		bitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_type4);
		bitmaps[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_type5);
		bitmaps[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprite_type6);
		
		// Half sizes come from the first bitmap and are used to center every type.
		halfWidth = (int) (bitmaps[0].getWidth() * 0.5f);
		halfHeight= (int) (bitmaps[0].getHeight() * 0.5f);
		paint = new Paint();
		paint.setXfermode ( new PorterDuffXfermode (PorterDuff.Mode.SCREEN));
	}
	
	public void release(){
		bitmaps[0].recycle();
		bitmaps[1].recycle();
		bitmaps[2].recycle();
		bitmaps[3].recycle();
		bitmaps[4].recycle();
		bitmaps[5].recycle();
		bitmaps[0] = null;
		bitmaps[1] = null;
		bitmaps[2] = null;
		bitmaps[3] = null;
		bitmaps[4] = null;
		bitmaps[5] = null;
		instance = null;
	}
	
	public void updateAndDraw(Canvas canvas, float seconds, float scale){
		Sprite particle;
		// Queued sprites join active only here, so a sprite spawned between calls first moves on
		// the next call.
		synchronized (this.active){
			for (int count = this.spawned.size(), i = 0; i < count; i++) {
				particle = (Sprite) spawned.get(i);
				active.add(particle);
			}
			spawned.clear();
		}
		for (int i = this.active.size() - 1; i >= 0; i--) {
			particle = (Sprite) this.active.get(i);
			// Life is checked before it is advanced, so a sprite whose life falls to 0 during this
			// call is still drawn and is removed on the next one.
			if (particle.life <= 0.0f) {
				this.active.remove(i);
				this.pool.add(particle);
			} else { 
				particle.rotation += particle.spinSpeed * seconds;
				particle.life += particle.lifeDecay * seconds;
				particle.alpha += particle.alphaSpeed * seconds;
				particle.wobble += particle.wobbleSpeed * seconds;
				// Alpha bounces between 0 and 255, and each time it reaches the top a rumble sound
				// plays.
				if( particle.alpha >= 255){
					SoundManager.getInstance().playRumble();
					particle.alpha = 255;
					particle.alphaSpeed = - particle.alphaSpeed;
				}
				if( particle.alpha <= 0){
					particle.alpha = 0;
					particle.alphaSpeed = - particle.alphaSpeed;
				}
				if( particle.wobble >= particle.wobbleMax){
					particle.wobble = particle.wobbleMax;
					particle.wobbleSpeed = - particle.wobbleSpeed;
				}
				if( particle.wobble <= 0){
					particle.wobble = 0;
					particle.wobbleSpeed = - particle.wobbleSpeed;
				}
			}
		}
		for (int count = this.active.size(), i = 0; i < count; i++) {
			particle = (Sprite) this.active.get(i);
			matrix.reset();
			matrix.setRotate( particle.rotation );
			// The bitmap is centered on the origin, rotated about its middle, then moved to the
			// position multiplied by scale.
			matrix.preTranslate( -halfWidth, -halfHeight );
			matrix.postTranslate( particle.position.x * scale, particle.position.y * scale );
			
			paint.setAlpha( particle.alpha );
			
			// Cell types 1 to 6 map to bitmaps 0 to 5; any other type is skipped.
			byte index = (byte) (particle.type - 1);
			if(index < 0 || index > 5){
				continue;
			}
			canvas.drawBitmap( bitmaps[index],
					matrix,
					paint);
		}
		
	}
	
	private ArrayList spawned;
	private ArrayList active;
	private Random random;
	private ArrayList pool;
	private Bitmap[] bitmaps;
	private int halfWidth;
	private int halfHeight;
	
	private static SpriteSystem instance;
	
	public SpriteSystem(){
		this.spawned = new ArrayList();
		this.active = new ArrayList();
		this.pool = new ArrayList();
		this.random = new Random();
	}
	
	public final Sprite spawn(final int x, final int y , final Cell cell) {
		Sprite particle;
		if (this.pool.size() > 0) {
			particle = (Sprite) this.pool.get(0);
			this.pool.remove(0);
		} else {
			particle = new Sprite(this);
		}
		particle.position.set(x, y);
		particle.wobbleSpeed = this.random.nextFloat() * 3.0f;
		particle.wobble = 1.0f;
		// Spin falls between -90 and 90 degrees per second, and life lasts 0.5 to 1 second at a
		// lifeDecay of -1 to -2.
		particle.spinSpeed = 90 + -180.0f * this.random.nextFloat();
		particle.life = 1.0f;
		particle.lifeDecay = -1.0f * (1.0f + this.random.nextFloat());
		particle.alpha = 255;
		particle.alphaSpeed = -255;
		particle.type = cell.type;
		
		
		this.spawned.add(particle);
		SoundManager.getInstance().playRumble();
		return particle;
	}

}
