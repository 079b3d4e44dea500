/*
 * Drives the pourer: a fractional horizontal position that eases toward a target set by nudge,
 * together with the PourQueue and SandGrid it owns. Each update moves the position, advances the
 * queue, steps the grid and publishes the position to StageModel.renderState. The grid receives
 * both the queue and this model when it is built. saveState and loadState stream the position,
 * target, grid and queue in one fixed order.
 */
package com.draverel.sandago.model;

import android.content.Context;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.model.cells.SandGrid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class PourerModel {
    private float position;
    private float target;
    private boolean moving;
    private SandGrid board;
    private PourQueue pours;

    public PourerModel(LevelSettings settings, Context context) {
        this.position = 0.5F;
        this.target = this.position;
        this.moving = false;
        this.pours = new PourQueue(settings);
        this.board = new SandGrid(context, this.pours, this);
    }

    public final void update() {
        // The cap of 250 is far wider than the 0.08–0.92 target range, so delta is the whole
        // distance. For example, a move from 0.5 to 0.6 lands in one update, and moving turns
        // false on the next update, once delta is near 0.
        float max = 250.0F;
        if (this.moving) {
            float delta = this.position - this.target;
            if (delta > max) {
                delta = max;
            } else if (delta < -max) {
                delta = -max;
            }
            this.position = this.position - delta;
            if (Math.abs(delta) < 0.001D) {
                this.moving = false;
            }
        }
        this.pours.update();
        this.board.step();
        FrameBuffer gameState = StageModel.renderState;
        gameState.pourerPosition = this.position;
    }

    public final byte colorAt(int column) {
        return this.board.drainBottom(column);
    }

    public final float getPosition() {
        return this.position;
    }

    public final boolean isFull() {
        // The board counts as full above 950 grains, so exactly 950 is not full.
        return this.board.getGrainCount() > 950;
    }

    public final void clearBoard() {
        // After finish, PourQueue.update returns at once, so no pour timers move again.
        this.pours.finish();
        SandGrid board = this.board;
        // Walls are cleared only at rows and columns 1 through 37; index 0 and anything from 38 on
        // are kept.
        for (int col = 1; col < 38; col++) {
            for (int row = 1; row < 38; row++) {
                board.walls[row][col] = false;
            }
        }
    }

    public final void nudge(float delta) {
        float target = this.target + delta;
        // For example, a nudge of +0.5 from a target of 0.6 gives 1.1, which is clamped to 0.92.
        if (target < 0.08D) {
            target = 0.08F;
        } else if (target > 0.92D) {
            target = 0.92F;
        }
        this.target = target;
        this.moving = true;
    }

    public final void delayNext() {
        this.pours.pauseDelay();
    }

    public final void saveState(ObjectOutputStream output) throws IOException {
        output.writeUTF("PourerModel");
        output.writeFloat(this.position);
        output.writeFloat(this.target);
        // Grid state comes before queue state, and loadState reads them in that same order.
        this.board.save(output);
        this.pours.saveState(output);
    }

    public final void loadState(ObjectInputStream input) throws IOException {
        input.readUTF();
        this.position = input.readFloat();
        this.target = input.readFloat();
        this.board.restore(input);
        this.pours.loadState(input);
    }
}
