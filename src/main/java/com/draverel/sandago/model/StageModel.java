/*
 * Runs one play session. It builds the game progress, sand grid, pourer and floating score
 * particles, and each update drives them in a fixed order while a small state machine fades
 * between stages. The static renderState is the frame data shared with drawing code and must be
 * assigned before update, which writes transition progress, stage and timing figures into it.
 * writeState and readState save and restore the session as one stream in matching order, with the
 * progress, grid and pourer sections after the particles.
 */
package com.draverel.sandago.model;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.HiStageStore;
import com.draverel.sandago.SandagoActivity;
import com.draverel.sandago.Stage;
import com.draverel.sandago.StageList;
import com.draverel.sandago.particles.FloatingScores;
import com.draverel.sandago.particles.Particle2;
import com.draverel.sandago.particles.ParticleManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public final class StageModel {
    /**
     * Assigned from outside; this class and SandGridModel.update both write into it, and release
     * clears it.
     */
    public static FrameBuffer renderState;
    private StageList stages;
    private Stage stage;
    /**
     * Frames left in the current transition phase; it counts up instead while reversing.
     */
    private int transitionTimer;

    private String saveId;
    private int gameType;
    private int frameCount = 0;
    private Context context;
    /** Index of the stage being played. */
    private int stageIndex;
    private PourerModel pourer;
    private FloatingScores floatingScores;
    /**
     * 0 is normal play, 1 fades progress up, 2 holds it at 255 while the next stage loads, 3 fades
     * it back down, and 99 is the final fade before leaving the game.
     */
    private int transitionPhase = 0;
    private SandagoActivity activity;
    /**
     * Milliseconds summed over all frames; the minimum and maximum are tracked alongside.
     */
    private int totalFrameTime;
    private int minFrameTime = Integer.MAX_VALUE;
    private int maxFrameTime = 0;
    private SandGridModel sandGridModel;
    private GameModel progress;
    private boolean reversing;

    public StageModel(final Context context, final SandagoActivity activity, final Stage stage, final boolean restoring,
            int gameType) {
        super();
        this.activity = activity;
        this.context = context;
        this.gameType = gameType;
        floatingScores = new FloatingScores();
        floatingScores.setBounds();

        this.stageIndex = stage.getIndex();
        this.stage = stage;
        progress = new GameModel(this, context, floatingScores);
        // Fine sand colouring defaults to on when the preference has never been set.
        boolean fineSand = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enableFineSandEffect", true);
        sandGridModel = new SandGridModel(context, stage, progress, restoring, fineSand);
        pourer = new PourerModel(progress.getSettings(), context);
        // A new id per session; readState replaces it with the saved one.
        saveId = UUID.randomUUID().toString();
        this.stages = StageList.getInstance(this.context);
    }

    public final SandGridModel getSandGridModel() {
        return sandGridModel;
    }

    public final PourerModel getPourer() {
        return pourer;
    }

    public final GameModel getProgress() {
        return progress;
    }

    /**
     * Clears the board and starts the reverse fade, which update then drives from 0 up to 255 over
     * 150 frames.
     */
    public final void rewind() {
        pourer.clearBoard();
        reversing = true;
        transitionTimer = 0;
        SoundManager.getInstance().playFanfare();
    }

    /**
     * Layout: id, stage index, game type, transition timer, phase and reversing flag, the tag
     * Particles, a particle count, then 15 fields per particle.
     */
    public final void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(saveId);
        stream.writeInt(stageIndex);
        stream.writeInt(gameType);

        stream.writeInt(transitionTimer);
        stream.writeByte(transitionPhase);
        stream.writeBoolean(reversing);

        stream.writeUTF("Particles");

        int particleCount = floatingScores.active.size();
        stream.writeInt(particleCount);

        ArrayList<Particle2> active = floatingScores.active;
        
        for (Particle2 particle : active) {           
            stream.writeInt(particle.value);
            stream.writeInt(particle.power);
            stream.writeInt(particle.unit);
            stream.writeFloat(particle.position.x);
            stream.writeFloat(particle.position.y);
            stream.writeBoolean(particle.attracted);
            stream.writeFloat(particle.scaleSpeed);
            stream.writeFloat(particle.alpha);
            stream.writeFloat(particle.alphaSpeed);
            stream.writeFloat(particle.scale);            
            stream.writeFloat(particle.velocity.x);
            stream.writeFloat(particle.velocity.y);
            stream.writeFloat(particle.acceleration.x);
            stream.writeFloat(particle.acceleration.y);
            stream.writeFloat(particle.pullStrength);

        }
        
        // The nested sections always follow the particles in this order: progress, grid, pourer.
        progress.saveState(stream);
        sandGridModel.writeState(stream);
        pourer.saveState(stream);
    }

    /**
     * Reads in exactly the writeState order; restored particles are appended to the active list as
     * it stands.
     */
    public final void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        saveId = (String) stream.readObject();
        stageIndex = stream.readInt();
        gameType = stream.readInt();

        transitionTimer = stream.readInt();
        transitionPhase = stream.readByte();
        reversing = stream.readBoolean();
        
        stream.readUTF();
        int particleCount = stream.readInt();        
        
        for (int i = 0; i < particleCount; i++) {
            Particle2 target = new Particle2();
            target.value = stream.readInt();
            target.power = stream.readInt();
            target.unit = stream.readInt();
            target.position.x = stream.readFloat();
            target.position.y = stream.readFloat();
            target.attracted = stream.readBoolean();
            target.scaleSpeed = stream.readFloat();
            target.alpha = stream.readFloat();
            target.alphaSpeed = stream.readFloat();
            target.scale = stream.readFloat();            
            target.velocity.x = stream.readFloat();
            target.velocity.y = stream.readFloat();
            target.acceleration.x = stream.readFloat();
            target.acceleration.y = stream.readFloat();
            target.pullStrength = stream.readFloat();            
            floatingScores.active.add(target);
        }
        
        progress.loadState(stream);
        sandGridModel.readState(stream);
        pourer.loadState(stream);
    }

    public final int getStageIndex() {
        return stageIndex;
    }

    public final Stage getStage() {
        return stage;
    }

    /**
     * Clears the shared static renderState, so update must not run after this.
     */
    public final void release() {
        context = null;
        activity = null;
        sandGridModel.release();
        renderState = null;
    }

    /**
     * Runs one frame: the stage-transition state machine, then grid, pourer and particle updates,
     * then timing stats.
     */
    public final void update() {
        // frame start, for the timing stats
        final long startTime = SystemClock.elapsedRealtime(); 		

        // the update count is the frame's tick, so the render loop draws each new frame
        frameCount++;
        renderState.tick = frameCount;
        // update all the model stuff
        if (transitionPhase == 0 && gameType == 0 && progress.getScoreModel().getRemaining() <= 0) {
			// Only checked in phase 0 with game type 0, so a running transition is not restarted.
			// The last stage (stageIndex + 1 > count - 1, for example index 9 of 10) goes to phase
			// 99; any other goes to phase 1 with the pourer delayed.
			SoundManager.getInstance().playChime();			
            if (stageIndex + 1 > stages.getStageCount() - 1) {
                ParticleManager.getInstance().spawnText("You did it!");
                this.transitionTimer = 150;
                transitionPhase = 99;
            } else {
                pourer.delayNext();
                ParticleManager.getInstance().spawnText("Next Stage!");	
                this.transitionTimer = 150;
                transitionPhase = 1;
            }
        }
        // Reset each frame, so progress stays 0 unless a transition or the reverse fade sets it
        // below.
        renderState.progress = 0;
        if (transitionPhase > 0) {
            transitionTimer--;
            if (transitionPhase == 1) {
                if (transitionTimer < 0) {
                    // The stage switches once the timer drops below 0, which is 151 frames after
                    // the phase starts; the new index is saved as the highest stage reached before
                    // the grid loads the new mask.
                    stageIndex++;
                    transitionPhase = 2;
                    stage = stages.getStage(stageIndex);
                    HiStageStore.saveHiStage(context, stageIndex);
                    progress.getScoreModel().setRemaining(stage.getPointsToClear());
                    sandGridModel.loadStage(stage, false);
                    transitionTimer = 150;
                    renderState.progress = 255;
                } else {
                    // Fades up as the timer falls; for example, timer 75 gives 255 - 127.5 =
                    // 127.5.
                    renderState.progress = 255 - ((float) transitionTimer / 150f) * 255;
                }
            } else if (transitionPhase == 2) {
                // Held at 255 for 150 more frames, then phase 3 starts.
                renderState.progress = 255;
                if (transitionTimer < 0) {
                    transitionPhase = 3;
                    transitionTimer = 150;
                }
            } else if (transitionPhase == 3) {
                // Fades back down as the timer falls and returns to normal play at 0. Remaining
                // was set from the new stage in phase 1, so the clear check starts over.
                if (transitionTimer <= 0) {
                    transitionPhase = 0;
                    this.transitionTimer = 150;
                } else
                    renderState.progress = ((float) transitionTimer / 150f) * 255;
            } else if (transitionPhase == 99) {
                // Fades up and saves stageIndex + 1 on every frame of this phase; exitGame runs
                // once the timer reaches 0.
                renderState.progress = 255 - ((float) transitionTimer / 150f) * 255;
                renderState.visible = true;
                HiStageStore.saveHiStage(context, stageIndex+1);
            }
            if (renderState.progress > 255)
                renderState.progress = 255;
            else if (renderState.progress <= 0)
                renderState.progress = 0;

        }

        // Runs after the phase logic and overrides its progress, rising by 255/150 per frame from
        // the 0 that rewind set, so 75 frames give 127.5.
        if (reversing) {
            transitionTimer++;
            renderState.progress = ((float) transitionTimer / 150f) * 255;
            if (renderState.progress > 255)
                renderState.progress = 255;
        }

        renderState.currentStage = stage;
        // The grid updates before the pourer adds a row, so a new row is first simulated on the
        // next frame.
        sandGridModel.update();
        // A full pourer calls endGame, but the rest of this update still runs.
        if (pourer.isFull()) {
            SandagoActivity owner = activity;
            owner.endGame();
        }
        if (transitionPhase == 99) {
            if (transitionTimer <= 0) {
                activity.exitGame();
            }
        }
        pourer.update();
        progress.syncShared();
        // Maps the pourer position onto a grid column, e.g. 0.5 gives 81.
        int position = (int) (pourer.getPosition() * 162);
        sandGridModel.addSandRow(position, pourer);
        floatingScores.update();
        // Finished particles are scored before recycleFinished is called on them.
        progress.collectFinished(floatingScores.getFinished());
        floatingScores.recycleFinished();
        
        // Frame time covers the whole update, in milliseconds from the elapsed-real-time clock.
        int frameTime = (int) (SystemClock.elapsedRealtime() - startTime);
        totalFrameTime += frameTime;
        if (frameTime > maxFrameTime) maxFrameTime = frameTime;
        if (frameTime < minFrameTime) minFrameTime = frameTime;
        renderState.totalFrameTime = totalFrameTime;
        renderState.maxFrameTime = maxFrameTime;
        renderState.minFrameTime = minFrameTime;       
        
    }

    public final int getGameType() {
        return gameType;
    }
}
