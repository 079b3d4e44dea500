/*
 * Keeps particle emitters in a lazily created singleton, found by key through the map and drawn in
 * registration order through the list. release clears every listed emitter and drops the instance,
 * so the next getInstance starts empty.
 */
package com.draverel.sandago.particles;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class EmitterRegistry {
	private HashMap emitters;
	private ArrayList order;
	
	private static EmitterRegistry instance;
	
	private EmitterRegistry() {
		this.emitters = new HashMap();
		this.order = new ArrayList();
	}
	
	public static EmitterRegistry getInstance() {
		if (instance == null) {
			instance = new EmitterRegistry();
		}
		return instance;
	}
	
	/**
	 * A reused key replaces only the map entry; the older emitter stays in order, so it is still
	 * drawn and cleared.
	 */
	public void register(String key, ParticleEmitter emitter) {
		emitters.put(key, emitter);
		order.add(emitter);
	}
	
	public final ParticleEmitter getEmitter(String key) {
		return (ParticleEmitter) emitters.get(key);
	}
	
	public final void drawAll(Canvas canvas, float secondsSinceLastDraw) {
		for (int i = 0, count = this.order.size(); i < count; i++) {
			((ParticleEmitter) this.order.get(i)).draw(canvas,
					secondsSinceLastDraw);
		}
	}
	
	public final void release() {
		for (Iterator it = order.iterator(); it.hasNext(); ((ParticleEmitter) it.next()).clear());
		instance = null;
	}
}
