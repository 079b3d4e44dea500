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
    private final ParticleManager display;
    private FloatingScores scorer;
    private LevelModel grainModel;
    private LevelSettings settings;
    private ScoreModel pourer;
    private StringBuilder messageBuilder;
    private int status;

    /**
     * status is loaded from HiStageStore and is not otherwise changed in this class except by
     * loadState.
     */
    public GameModel(final StageModel stageModel, final Context context, final FloatingScores floatingScores) {
        status = 0;
        this.session = stageModel;
        this.display = ParticleManager.getInstance();
        this.status = HiStageStore.getHiStage(context);
        this.scorer = floatingScores;
        this.settings = new LevelSettings(context);
        this.grainModel = new LevelModel(settings);
        this.pourer = new ScoreModel();
        this.pourer.setRemaining(this.session.getLevel().getPointsToClear());
        this.messageBuilder = new StringBuilder();
    }

    public final void syncShared() {
        // This copies level and score values into the shared render state each frame.
        FrameBuffer gameState = StageModel.renderState;
        this.grainModel.tick();
        gameState.levelCount = this.grainModel.getLevelCount();
        gameState.level = this.grainModel.getLevel();
        gameState.blobsPerLevel =  settings.getBlobsPerLevel();
        gameState.score = pourer.getScore();
        gameState.remaining = pourer.getRemaining();
    }


    public final ScoreModel getPourer() {
        return this.pourer;
    }

    /**
     * Ten grains make one point, and the bonus multiplier applies only when bonus is greater than
     * 1.
     */
    public final void onPour(PourStats points) {
        float bonusRatio = ((float) points.bonus * 0.1f);
        int score = points.grains / 10;
        messageBuilder.append(score);
        messageBuilder.append(" grains ");
        float weight = 1.0f;
        if (points.bonus > 1) {
            weight = 1.0f + bonusRatio;
            messageBuilder.append("+");
            // For example, bonus 3 gives a ratio of 0.3, shown as "+30%", and 47 grains give a
            // score of 4, so the total is (int)(1.3 * 4) = 5.
            int bonusAmount = (int) (bonusRatio * 100.0f);
            messageBuilder.append(bonusAmount);
            messageBuilder.append("%");
        }

        int total = (int) (weight * score);
        display.spawnText(messageBuilder.toString());
        scorer.spawn(total);
        SoundManager.getInstance().playClick();
        grainModel.startPour(points);
        // The builder is reused, so it must be emptied after each message.
        messageBuilder.delete(0, messageBuilder.length());
    }


    public final LevelSettings getSettings() {
        return this.settings;
    }


    public final void restoreList(ArrayList battleship) {
        pourer.collect(battleship);
    }

    public final int getStatus() {
        return this.status;
    }

    /**
     * The write order must match loadState, which reads a tag, status, the level model, then the
     * score model.
     */
    public final void saveState(ObjectOutputStream output) throws IOException {
        output.writeUTF("Status");
        output.writeInt(this.status);
        this.grainModel.saveState(output);
        this.pourer.writeState(output);
    }

    public final void loadState(ObjectInputStream input) throws IOException {
        // The tag string is read only to advance the stream and is not checked.
        input.readUTF();
        this.status = input.readInt();
        this.grainModel.loadState(input);
        this.pourer.readState(input);
        // Settings are reloaded for the restored level, since LevelModel.loadState does not do it.
        this.settings.selectLevel(grainModel.getLevel());
    }
}
