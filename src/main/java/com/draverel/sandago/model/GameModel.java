/*
 * Ties level progression, scoring and pour feedback together for one game session. The constructor
 * loads the saved high stage and the level settings, builds LevelModel and ScoreModel on those
 * settings, and seeds the remaining points from the current stage. Each frame, syncShared advances
 * LevelModel and copies level and score values into the shared StageModel.renderState. onPour
 * turns a finished pour's PourStats into a message, a floating score and a queue of level
 * advances. saveState and loadState stream the session in one fixed order.
 */
package com.draverel.sandago.model;

import android.content.Context;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.HiStageStore;
import com.draverel.sandago.particles.FloatingScores;
import com.draverel.sandago.particles.ParticleManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class GameModel {
    private final StageModel session;
    private final ParticleManager particleManager;
    private FloatingScores floatingScores;
    private LevelModel levelModel;
    private LevelSettings settings;
    private ScoreModel scoreModel;
    private StringBuilder messageBuilder;
    private int initialHiStage;

    /**
     * initialHiStage is loaded from HiStageStore and is not otherwise changed in this class except
     * by loadState.
     */
    public GameModel(final StageModel stageModel, final Context context, final FloatingScores floatingScores) {
        initialHiStage = 0;
        this.session = stageModel;
        this.particleManager = ParticleManager.getInstance();
        this.initialHiStage = HiStageStore.getHiStage(context);
        this.floatingScores = floatingScores;
        this.settings = new LevelSettings(context);
        this.levelModel = new LevelModel(settings);
        this.scoreModel = new ScoreModel();
        this.scoreModel.setRemaining(this.session.getStage().getPointsToClear());
        this.messageBuilder = new StringBuilder();
    }

    /**
     * This must run once per frame, because LevelModel.tick counts down its advance delay only
     * when it is called.
     */
    public final void syncShared() {
        FrameBuffer gameState = StageModel.renderState;
        this.levelModel.tick();
        gameState.levelCount = this.levelModel.getLevelCount();
        gameState.level = this.levelModel.getLevel();
        gameState.blobsPerLevel =  settings.getBlobsPerLevel();
        gameState.score = scoreModel.getScore();
        gameState.remaining = scoreModel.getRemaining();
    }


    public final ScoreModel getScoreModel() {
        return this.scoreModel;
    }

    public final void onPour(PourStats stats) {
        // Each bonus is worth 10%: three bonuses give a ratio of 0.3.
        float bonusRatio = ((float) stats.bonus * 0.1f);
        // Integer division drops the remainder, so 450 and 459 grains both score 45.
        int score = stats.grains / 10;
        messageBuilder.append(score);
        messageBuilder.append(" grains ");
        float weight = 1.0f;
        // A single bonus is not applied; the weight changes only from two bonuses up. With 3
        // bonuses and 450 grains the message reads "45 grains +30%" and the award is (int)(1.3 *
        // 45) = 58.
        if (stats.bonus > 1) {
            weight = 1.0f + bonusRatio;
            messageBuilder.append("+");
            int bonusAmount = (int) (bonusRatio * 100.0f);
            messageBuilder.append(bonusAmount);
            messageBuilder.append("%");
        }

        int total = (int) (weight * score);
        particleManager.spawnText(messageBuilder.toString());
        floatingScores.spawn(total);
        SoundManager.getInstance().playClick();
        // The same bonus count becomes the number of level advances that LevelModel plays out over
        // later ticks.
        levelModel.startPour(stats);
        // Emptying the builder lets the next pour start its message from scratch.
        messageBuilder.delete(0, messageBuilder.length());
    }


    public final LevelSettings getSettings() {
        return this.settings;
    }


    public final void collectFinished(ArrayList finished) {
        scoreModel.collect(finished);
    }

    public final int getInitialHiStage() {
        return this.initialHiStage;
    }

    /**
     * The write order must match loadState, which reads a tag, initialHiStage, the level model,
     * then the score model.
     */
    public final void saveState(ObjectOutputStream output) throws IOException {
        output.writeUTF("Status");
        output.writeInt(this.initialHiStage);
        this.levelModel.saveState(output);
        this.scoreModel.writeState(output);
    }

    public final void loadState(ObjectInputStream input) throws IOException {
        // The tag written by saveState is read and thrown away without being checked.
        input.readUTF();
        this.initialHiStage = input.readInt();
        this.levelModel.loadState(input);
        this.scoreModel.readState(input);
        // The settings are reloaded for the restored level, since LevelModel.loadState only
        // restores its counters.
        this.settings.selectLevel(levelModel.getLevel());
    }
}
