package com.draverel.sandago.model;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Instances return themselves to their owning queue on recycle; a caller must not use one after
 * recycling it.
 */
public final class PooledGrain {
    public int type;
    public float x;
    public float y;
    public float speedX;
    public float speedY;
    public long time;
    public float endX;
    public float endY;
    public int column;
    public int row;
    // A touch as the view saw it: pixels, the view's offsets and scale, and MotionEvent's action
    public float rawX;
    public float rawY;
    public float offsetX;
    public float offsetY;
    public float scale;
    public int action;
    private final ConcurrentLinkedQueue pool;

    public PooledGrain(ConcurrentLinkedQueue pool) {
        this.pool = pool;
    }

    public final void recycle() {
        this.pool.add(this);
    }
}
