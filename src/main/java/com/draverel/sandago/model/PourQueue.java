/*
 * Keeps a timeline of upcoming pours, each with a color, an amount and a countdown, and publishes
 * it to StageModel.renderState on every update. reset builds the first pour at timer 50, and
 * extend appends pours spaced by the previous pour's amount plus timeBetweenPours until the next
 * start would reach 1400. update moves every timer and drains the front pour by one unit per call
 * once its timer is 0. When the front pour is empty, update recycles it into spent and extends the
 * schedule. finish stops all updates.
 */
package com.draverel.sandago.model;

import com.draverel.sandago.FrameBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Random;

public final class PourQueue {
    private Random random;
    private ArrayList active;
    /**
     * Pours removed from the front are kept in spent and reused by extend instead of being
     * allocated again.
     */
    private ArrayList spent;
    /**
     * This counts the per-pour timer steps in which timers rise by 2 instead of falling.
     * pauseDelay sets it to 500.
     */
    private int delay;
    private boolean done;
    private boolean extended;
    private LevelSettings settings;

    public PourQueue(LevelSettings settings) {
        this.settings = settings;
        this.random = new Random();
        this.active = new ArrayList();
        this.spent = new ArrayList();
        this.reset();
    }

    public final void update() {
        if (this.done) {
            return;
        }
        Pour last = null;
        // The walk goes back to front, so after the loop last holds active.get(0), the front pour.
        // delay is spent one unit per pour visited, so with 5 active pours a delay of 500 lasts
        // 100 updates.
        for (int i = this.active.size() - 1; i >= 0; i--) {
            last = (Pour) this.active.get(i);
            if (this.delay > 0) {
                last.timer += 2;
                this.delay--;
            } else if (this.extended) {
                last.timer += 4;
            } else {
                last.timer--;
            }
        }
        if (this.extended && ((Pour) this.active.get(0)).timer >= 1400) {
            this.reset();
            this.extended = false;
        }
        // Once the front pour's countdown reaches 0, it stays clamped there and loses one amount
        // unit per update.
        if (last.timer <= 0) {
            last.timer = 0;
            last.amount--;
        }
        if (((Pour) this.active.get(0)).amount <= 0 && !this.extended) {
            this.spent.add(this.active.remove(0));
            this.extend();
        }
        FrameBuffer gameState = StageModel.renderState;
        gameState.pourCount = this.active.size();
        // Only the first pourCount entries of each renderState pour array are written.
        for (int i = 0; i < this.active.size(); i++) {
            Pour pour = (Pour) this.active.get(i);
            gameState.pourAmount[i] = pour.amount;
            gameState.pourTimer[i] = pour.timer;
            gameState.pourColor[i] = pour.color;
        }
    }

    private void reset() {
        this.active.clear();
        Pour pour = new Pour(this);
        // The amount is a tenth of grainsPerPour, so 200 gives 20.
        pour.amount = settings.getGrainsPerPour() / 10;
        pour.timer = 50;
        // nextInt(colors) + 1 yields 1 through colors, skipping index 0.
        pour.color = random.nextInt(settings.getColors()) + 1;
        this.active.add(pour);
        this.extend();
    }

    private void extend() {
        Pour lastPour = (Pour) this.active.get(this.active.size() - 1);
        int lastPourTimer = lastPour.timer;
        Pour pour;
        // Example: with an amount of 20 and timeBetweenPours of 100, starts fall at 50, 170, 290
        // and on to 1370, giving 12 pours, because 1490 is not below 1400.
        for (int timer = lastPourTimer + lastPour.amount + settings.getTimeBetweenPours(); timer < 1400; timer = pour.timer + pour.amount + settings.getTimeBetweenPours()) {
            if (this.spent.isEmpty()) {
                pour = new Pour(this);
            } else {
                // A reused pour has all three of its fields overwritten below.
                pour = (Pour) this.spent.remove(0);
            }
            this.active.add(pour);
            pour.amount = settings.getGrainsPerPour() / 10;
            pour.timer = timer;
            pour.color = random.nextInt(settings.getColors()) + 1;
            // Each new color must differ from the pour before it, so this loop needs getColors()
            // to be at least 2 in order to end.
            while (pour.color == ((Pour) this.active.get(this.active.size() - 2)).color) {
                pour.color = random.nextInt(settings.getColors()) + 1;
            }
        }
    }

    public final boolean isComplete() {
        // This is true while the front pour's countdown is at 0, that is, while it is draining.
        return !this.done && ((Pour) this.active.get(0)).timer <= 0;
    }

    public final int nextColor() {
        return ((Pour) this.active.get(0)).color;
    }

    public final void finish() {
        this.done = true;
    }

    public final void pauseDelay() {
        this.delay = 500;
    }

    public final void saveState(ObjectOutputStream output) throws IOException {
        output.writeBoolean(this.done);
        output.writeInt(this.delay);
        output.writeBoolean(this.extended);
        output.writeInt(this.active.size());
        for (Pour pour : (ArrayList<Pour>) this.active) {
            output.writeByte(pour.color);
            output.writeInt(pour.amount);
            output.writeInt(pour.timer);
        }
    }

    /**
     * spent is left as it is, and the restored pours are new objects.
     */
    public final void loadState(ObjectInputStream input) throws IOException {
        this.done = input.readBoolean();
        this.delay = input.readInt();
        this.extended = input.readBoolean();
        int activeSize = input.readInt();
        this.active.clear();
        for (int i = 0; i < activeSize; i++) {
            Pour pour = new Pour(this);
            pour.color = input.readByte();
            pour.amount = input.readInt();
            pour.timer = input.readInt();
            this.active.add(pour);
        }
    }
}
