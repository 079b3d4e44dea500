/*
 * Moves value linearly toward a target at a fixed speed per tick unit; setTarget picks the
 * direction and starts motion, and each advance steps once.
 */
package com.draverel.sandago.view;

/**
 * Encapsulates the state of a linear movement of a float value from the current state.
 */
public final class SmoothValue {
    private float value;
    private float speed;
    private float target;
    private float direction;
    private boolean animating;

    public SmoothValue(float speed) {
        this.speed = speed;
    }

    public final void setTarget(float target) {
        this.target = target;
        this.direction = this.target < this.value
            ? -1
            : 1;
        this.animating = true;
    }

    /**
     * Snaps to the target on reaching or passing it; returns true while short of it, false on the
     * landing call and after, e.g. speed 10, tick 0.5, 0 to 12 gives 5, 10, then 12 with false.
     */
    public final boolean advance(float tick) {
        if (animating) {
            value += speed * (direction * tick);
            if (direction == -1 && value <= target) {
                value = target;
                animating = false;
            }
            if (direction == 1 && value >= target) {
                value = target;
                animating = false;
            }
            return animating;
        }
        return false;
    }

    public final float getValue() {
        return value;
    }
}
