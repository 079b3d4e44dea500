/*
 * Holds one scheduled pour of a PourQueue: its grain amount, countdown timer, color index and
 * owning queue.
 */
package com.draverel.sandago.model;

public final class Pour {
    public int amount;
    public int timer;
    public int color;
    final PourQueue owner;

    public Pour(PourQueue pourQueue) {
        this.owner = pourQueue;
    }
}
