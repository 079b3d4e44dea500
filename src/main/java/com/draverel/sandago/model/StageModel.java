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

/**
 * Owns the models for one play session, advances them one frame per update() call and saves or
 * restores them as one stream.
 */
public final class StageModel {
    /**
     * Shared with SandGridModel.update(), and both write into it every frame, so it must be
     * assigned before the first update().
     */
    public static FrameBuffer renderState;
    private StageList levelRepository;
    private Stage level;
    private int transitionTimer;

    private String saveId;
    private int difficulty;
    private int frameCount = 0;
    private Context context;
    /** Index of the stage being played. */
    private int stageIndex;
    private PourerModel hud;
    private FloatingScores particleList;
    private int transitionPhase = 0;
    private SandagoActivity activity;
    private int totalFrameTime;
    private int minFrameTime = Integer.MAX_VALUE;
    private int maxFrameTime = 0;
    private SandGridModel sandGridModel;
    private GameModel world;
    private boolean reversing;

    public StageModel(final Context context, final SandagoActivity activity, final Stage level, final boolean ghost,
            int difficulty) {
        super();
        this.activity = activity;
        this.context = context;
        this.difficulty = difficulty;
        particleList = new FloatingScores();
        particleList.setBounds();

        this.stageIndex = level.getIndex();
        this.level = level;
        world = new GameModel(this, context, particleList);
        boolean fineSand = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enableFineSandEffect", true);
        sandGridModel = new SandGridModel(context, level, world, ghost, fineSand);
        hud = new PourerModel(world.getSettings(), context);
        saveId = UUID.randomUUID().toString();
        this.levelRepository = StageList.getInstance(this.context);
    }

    public final SandGridModel getSandGridModel() {
        return sandGridModel;
    }

    public final PourerModel getHud() {
        return hud;
    }

    public final GameModel getWorld() {
        return world;
    }

    public final void rewind() {
        hud.clearBoard();
        reversing = true;
        transitionTimer = 0;
        SoundManager.getInstance().playFanfare();
    }

    /**
     * The field order here must match readState() exactly, because nothing in the stream marks
     * where one field ends.
     */
    public final void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(saveId);
        stream.writeInt(stageIndex);
        stream.writeInt(difficulty);

        stream.writeInt(transitionTimer);
        stream.writeByte(transitionPhase);
        stream.writeBoolean(reversing);

        FloatingScores particles = particleList;
        stream.writeUTF("Particles");

        // The particle count is written before the records so the reader knows how many to read
        // back.
        int particleCount = particles.active.size();
        stream.writeInt(particleCount);

        ArrayList<Particle2> active = particles.active;
        
        // Each particle is written as 15 fixed fields, in the same order readState() reads them.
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
        
        // The nested sections always follow the particles in this order: world, grid, hud.
        world.saveState(stream);
        sandGridModel.writeState(stream);
        hud.saveState(stream);
    }

    /**
     * Restored particles are appended to the current active list, which is not cleared first.
     */
    public final void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        saveId = (String) stream.readObject();
        stageIndex = stream.readInt();
        difficulty = stream.readInt();

        transitionTimer = stream.readInt();
        transitionPhase = stream.readByte();
        reversing = stream.readBoolean();
        
        FloatingScores particles = particleList;
        // The section tag is read only to keep the stream aligned, and its value is not used.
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
            particles.active.add(target);
        }
        
        world.loadState(stream);
        sandGridModel.readState(stream);
        hud.loadState(stream);
    }

    public final int getStageIndex() {
        return stageIndex;
    }

    public final Stage getLevel() {
        return level;
    }

    public final void release() {
        context = null;
        activity = null;
        sandGridModel.release();
        renderState = null;
    }

    /**
     * Runs one frame: the stage-transition state machine, then grid, hud and particle updates,
     * then timing stats.
     */
    public final void update() {
        // frame start, for the timing stats
        final long startTime = SystemClock.elapsedRealtime(); 		

        // the update count is the frame's tick, so the render loop draws each new frame
        frameCount++;
        renderState.tick = frameCount;
        // update all the model stuff
        if (transitionPhase == 0 && difficulty == 0 && world.getPourer().getRemaining() <= 0) {
			SoundManager.getInstance().playChime();			
            // This is true for the last stage, e.g. with 10 stages it is true at index 9.
            if (stageIndex + 1 > levelRepository.getStageCount() - 1) {
                ParticleManager.getInstance().spawnText("You did it!");
                this.transitionTimer = 150;
                transitionPhase = 99;
            } else {
                hud.delayNext();
                ParticleManager.getInstance().spawnText("Next Stage!");	
                this.transitionTimer = 150;
                transitionPhase = 1;
            }
        }
        renderState.progress = 0;
        // The phases are 1 fade out, 2 hold, 3 fade in and 99 final; each one lasts about 150
        // frames.
        if (transitionPhase > 0) {
            transitionTimer--;
            if (transitionPhase == 1) {
                // The stage switch runs once the timer drops below zero, which takes 151
                // decrements from 150.
                if (transitionTimer < 0) {
                    stageIndex++;
                    transitionPhase = 2;
                    level = levelRepository.getStage(stageIndex);
                    HiStageStore.saveHiStage(context, stageIndex);
                    world.getPourer().setRemaining(level.getPointsToClear());
                    sandGridModel.loadStage(level, false);
                    transitionTimer = 150;
                    renderState.progress = 255;
                } else {
                    // Progress ramps from 0 to 255 as the timer falls, e.g. a timer of 75 gives
                    // 127.5.
                    renderState.progress = 255 - ((float) transitionTimer / 150f) * 255;
                }
            } else if (transitionPhase == 2) {
                renderState.progress = 255;
                if (transitionTimer < 0) {
                    transitionPhase = 3;
                    transitionTimer = 150;
                }
            } else if (transitionPhase == 3) {
                if (transitionTimer <= 0) {
                    transitionPhase = 0;
                    this.transitionTimer = 150;
                } else
                    renderState.progress = ((float) transitionTimer / 150f) * 255;
            } else if (transitionPhase == 99) {
                renderState.progress = 255 - ((float) transitionTimer / 150f) * 255;
                renderState.visible = true;
                // This runs on every frame of phase 99, not just once.
                HiStageStore.saveHiStage(context, stageIndex+1);
            }
            // Clamps progress to 0..255, because the timer goes negative before each phase ends.
            if (renderState.progress > 255)
                renderState.progress = 255;
            else if (renderState.progress <= 0)
                renderState.progress = 0;

        }

        // Reversing counts the timer up no matter which phase is active, and progress reaches 255
        // at 150.
        if (reversing) {
            transitionTimer++;
            renderState.progress = ((float) transitionTimer / 150f) * 255;
            if (renderState.progress > 255)
                renderState.progress = 255;
        }

        renderState.currentStage = level;
        sandGridModel.update();
        if (hud.isFull()) {
            SandagoActivity owner = activity;
            owner.endGame();
        }
        // The game exits only after the final phase's timer has run out.
        if (transitionPhase == 99) {
            if (transitionTimer <= 0) {
                activity.exitGame();
            }
        }
        hud.update();
        world.syncShared();
        // Maps the hud position onto a grid column, e.g. 0.5 gives 81.
        int position = (int) (hud.getPosition() * 162);
        sandGridModel.addSandRow(position, hud);
        particleList.update();
        world.restoreList(particleList.getFinished());
        particleList.recycleFinished();
        
        // Frame time in milliseconds; the minimum starts at Integer.MAX_VALUE so the first frame
        // always replaces it.
        int frameTime = (int) (SystemClock.elapsedRealtime() - startTime);
        totalFrameTime += frameTime;
        if (frameTime > maxFrameTime) maxFrameTime = frameTime;
        if (frameTime < minFrameTime) minFrameTime = frameTime;
        renderState.totalFrameTime = totalFrameTime;
        renderState.maxFrameTime = maxFrameTime;
        renderState.minFrameTime = minFrameTime;       
        
    }

    public final int getDifficulty() {
        return difficulty;
    }
}
