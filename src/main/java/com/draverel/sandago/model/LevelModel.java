/*
 * Plays out level advances one at a time after a pour. startPour stores the pour's bonus count and
 * a 30-tick delay. Each tick then counts the delay down; when it expires, levelCount rises, the
 * level moves on once levelCount reaches the settings' blobsPerLevel, and the next advance waits
 * 60 ticks. Each level change reloads LevelSettings. saveState and loadState stream the four
 * counters after a tag.
 */
package com.draverel.sandago.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class LevelModel {
    private int level;
    private int levelCount;
    private int advancesLeft;
    private int delay;
    private final LevelSettings settings;

    public LevelModel(LevelSettings settings) {
        this.advancesLeft = 0;
        this.delay = 0;
        this.level = 0;
        this.settings = settings;
    }

    public final void startPour(PourStats stats) {
        // Any advances still pending from an earlier pour are replaced, not added to.
        this.advancesLeft = stats.bonus;
        this.delay = 30;
    }

    public final void tick() {
        if (this.advancesLeft <= 0) {
            return;
        }
        this.delay--;
        if (this.delay <= 0) {
            this.levelCount++;
            SoundManager.getInstance().playWhoosh();
            boolean newLevel = false;
            // For example, with blobsPerLevel at 5, the fifth advance on a level moves to the next
            // level and resets levelCount to 0.
            if (this.levelCount >= settings.getBlobsPerLevel()) {
                this.level++;
                newLevel = true;
                // Levels run from 0 through 7, so the rise past 7 plays a thud and returns to
                // level 0.
                if (this.level > 7) {
                    SoundManager.getInstance().playThud();
                    this.level = 0;
                }
                this.levelCount = 0;
            }
            if (newLevel) {
                this.settings.selectLevel(this.level);
            }
            this.advancesLeft--;
            this.delay = 60;
        }
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getLevelCount() {
        return this.levelCount;
    }

    public final void saveState(ObjectOutputStream output) throws IOException {
        output.writeUTF("LevelModel");
        output.writeInt(this.level);
        output.writeInt(this.levelCount);
        output.writeInt(this.advancesLeft);
        output.writeInt(this.delay);
    }

    public final void loadState(ObjectInputStream input) throws IOException {
        // The tag is read and discarded, and the fields follow in the order saveState wrote them.
        input.readUTF();
        this.level = input.readInt();
        this.levelCount = input.readInt();
        this.advancesLeft = input.readInt();
        this.delay = input.readInt();
    }
}
