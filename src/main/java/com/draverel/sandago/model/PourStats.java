/*
 * Totals gathered while a pour is cleared: grains removed, bonus count and a board position.
 * toString formats the grains and position as text.
 */
package com.draverel.sandago.model;

public final class PourStats {
    public int grains;
    public int x;
    public int y;
    public int bonus;
    public PourStats() {
    }

    @Override
    public final String toString() {
        return this.grains + " grains @ " + this.x + " : " + this.y;
    }
}
