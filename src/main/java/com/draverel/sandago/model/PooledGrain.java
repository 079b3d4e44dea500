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
    private final ConcurrentLinkedQueue pool;

    public PooledGrain(ConcurrentLinkedQueue pool) {
        this.pool = pool;
    }

    public final void recycle() {
        this.pool.add(this);
    }
}
