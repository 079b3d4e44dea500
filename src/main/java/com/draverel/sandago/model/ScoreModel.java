/*
 * Tracks the points scored and the points still needed to clear the stage. Both are updated from
 * finished score tokens and saved as a tagged pair of ints.
 */
package com.draverel.sandago.model;

import com.draverel.sandago.particles.Particle2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class ScoreModel {

    private int score = 0;

    public final int getScore() {
        return score;
    }

    /**
     * Points still needed; set per stage, clamped at 0 by collect, and read by StageModel to
     * detect a cleared stage.
     */
    private int remaining;

    public final int getRemaining() {
        return remaining;
    }

    public final void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    /**
     * Each finished token's value is added as points; remaining never goes below 0, and its power
     * and unit choose the sound.
     */
    public final void collect(ArrayList<Particle2> pointParticles) {
        SoundManager sfx = SoundManager.getInstance();
        int size = pointParticles.size();
        for (int i = 0; i < size; i++) {
            Particle2 finished = pointParticles.get(i);
            int points = finished.value;    	
            score += points;
            // Example: with remaining at 5, a token worth 8 adds 8 to score and leaves remaining
            // at 0; score itself is never clamped.
            remaining -= points;
            if (remaining < 0) {
                remaining= 0;
            }
            sfx.playSelect(finished.power, finished.unit);
        }
    }

    /**
     * Layout: tag, score, remaining; readState reads them in the same order and discards the tag.
     */
    public final void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeUTF("ScoreModel");
        stream.writeInt(score);
        stream.writeInt(remaining);
    }

    public final void readState(ObjectInputStream stream) throws IOException {
        stream.readUTF();
        score = stream.readInt();
        remaining = stream.readInt();
    }

}
