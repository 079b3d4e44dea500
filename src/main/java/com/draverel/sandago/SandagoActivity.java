/*
 * Hosts a running game. onCreate takes the stage and game type from the intent extras, else from a
 * saved session, else uses stage 0 and type 0. It then loads sounds and particle and sprite
 * resources, builds the StageModel and FrameRenderer, restores saved state when resuming, and
 * starts a GameLoop and a RenderLoop. onPause pauses both loops and, unless the game finished or
 * is exiting, writes the session to currentSession.bin; onResume restarts the loops, or finishes
 * if the game ended. endGame and exitGame each run once and post a delayed task, and onDestroy
 * stops the loops and releases the shared singletons.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.draverel.sandago.model.SoundManager;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.particles.EmitterRegistry;
import com.draverel.sandago.particles.ParticleEmitter;
import com.draverel.sandago.particles.ParticleManager;
import com.draverel.sandago.particles.SpriteSystem;
import com.draverel.sandago.view.FrameRenderer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SandagoActivity extends Activity {
    
    private FrameRenderer gameView;
    
    private StageList stageManager ;
    StageModel session;
    public GameLoop controller;      
    public RenderLoop renderer;
    
    /**
     * Set once by endGame. It blocks a second endGame, stops onPause from saving, and makes
     * onResume finish the activity.
     */
    private boolean finished;
    /**
     * Set once by exitGame. It makes onPause delete the saved session instead of writing it.
     */
    private boolean exiting;

    
    /**
     * endGame and exitGame post their delayed tasks through this handler.
     */
    Handler handler = new SandagoHandler(this);
    
    /**
     * Launches the game-over dialog, or simply finishes when there is no session. stagesUnlocked
     * is set only when the stored high stage rose during this session and is above 1: starting at
     * 1 and ending at 2 sets it, while starting and ending at 1 does not.
     */
    static void showGameOver(SandagoActivity activity) {
        if (activity.session == null) {
            activity.finish();
        } else {
            int startHiStage = activity.session.getProgress().getInitialHiStage();
            int hiStage = HiStageStore.getHiStage(activity.getApplicationContext());
            Intent intent = new Intent(activity, GameOverActivity.class);
            if (hiStage > startHiStage && hiStage > 1) {
                intent.putExtra("stagesUnlocked", true);
            }
            intent.putExtra("finalScore", activity.session.getProgress().getScoreModel().getScore());
            intent.putExtra("stageID", activity.session.getStage().getId());
            intent.putExtra("gameType", activity.session.getGameType());
            activity.startActivity(intent);
        }
    }
    
    @Override
    public void onCreate(Bundle b){
    	super.onCreate(b);

    	// The hardware volume keys then adjust the music stream while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	Context ctx = this.getApplicationContext();
    	
    	this.stageManager = StageList.getInstance(getApplicationContext());
    	Stage stage;
    	
    	boolean loadSave = false;
    	Bundle extras = getIntent().getExtras();
    	int diff;
    	
    	// Extras mean a new game, so any saved session is deleted first and a later resume cannot
    	// load stale state.
    	if(extras != null){
    		final int stageIndex = extras.getInt("startingStage");
    		SessionFile.deleteSession(this);
    		diff = extras.getInt("game_type");
    		stage = stageManager.getStage(stageIndex);
    	}
    	else if(SessionFile.hasSession(ctx)){
				// Element 0 is the stage index and element 1 the game type, in the order onPause
				// writes the header.
				int[] sessionMeta = SessionFile.loadSession(ctx);
				diff = sessionMeta[1];
				stage = stageManager.getStage(sessionMeta[0]);
				loadSave = true;
			}else{
				diff = 0;
				stage = stageManager.getStage(0);
	 	}
    	
    	SoundManager.getInstance().loadSounds(ctx);  
    	
    	
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Emitter and particle bounds are a fixed 320x480 area, independent of the screen size
        // read into dm.
        ParticleEmitter glassEmitter = new ParticleEmitter(ctx,new Rect(0,0,320,480),R.drawable.glass);
        
        EmitterRegistry.getInstance().register("GLASS", glassEmitter);
        
        ParticleManager.init(ctx,new Rect(0,0,320,480));
        
        SpriteSystem.getInstance().init(ctx);
    	
    	session = new StageModel(ctx, this, stage, loadSave,diff);
    	
    	// The renderer gets the real screen size in pixels together with the game type.
    	gameView = new FrameRenderer(this, stage, dm.widthPixels, dm.heightPixels,diff);
    	
    	if(loadSave){
    		StageModel savedSession = session;
    		// The file holds two header bytes followed by the model's own state, so these reads
    		// must mirror the write order in onPause.
    		try (FileInputStream fileIn = ctx.openFileInput("currentSession.bin")) {
    			ObjectInputStream in = new ObjectInputStream(fileIn);
    			// skip the stage index and game type header bytes
    			in.readByte();
    			in.readByte();
    			savedSession.readState(in);
    			in.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    			// An unreadable file is deleted so the next start does not try it again; play
    			// continues with the state StageModel already built.
    			ctx.getFileStreamPath("currentSession.bin").delete();
    		}
    	}
     	
    	renderer = new RenderLoop(gameView);
    	controller = new GameLoop(session,renderer,this);
    	
    	
    	// The view is set and wired to the controller, and the controller gets the renderer's map
    	// indexer, before either loop starts.
    	setContentView(gameView);
    	gameView.setController(controller);
    	controller.setMapIndexer(gameView.getMapIndexer());
    	controller.start();
    	renderer.start();
    	
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Only item id 1 is added; onPrepareOptionsMenu switches its title between Pause and
    	// Resume.
    	menu.add(0, 1, 1, "Pause");
    	
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case 0:
        	Debug.startMethodTracing("sandagotrace");
        	return true;
        case 1:
        	// Toggles through this activity's own onPause and onResume, so a menu pause also saves
        	// the session and clears the keep-screen-on flag.
        	if(controller.isPaused()){
        		onResume();
        	}else{
        		onPause();
        	}
        	return true;
        case 2:
        	return true;
        case 3:
        	session.getSandGridModel().debugMode = !session.getSandGridModel().debugMode;
        	return true;
        default :
            return false;
        }       
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	menu.getItem(0).setTitle(controller.isPaused() ? "Resume" : "Pause");
    	
    	return true;
    }
    
    /**
     * Runs once: it resets the game loop, pauses rendering using the pourer's full state, deletes
     * the save, and posts QuitTask after 3 s.
     */
    public final void endGame(){
    	if(!finished){
	    	finished = true;
    		controller.reset();
	    	renderer.pause(session.getPourer().isFull());
			SessionFile.deleteSession(this);
	    	handler.postDelayed(new QuitTask(this), 3000);	    	
    	}

    }
    
    public void onPause(){
    	super.onPause();
  	    
    	// The screen may sleep while paused; onResume sets the flag again.
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	controller.pause();
    	renderer.pause(finished);    	

    	SoundManager.getInstance().pauseMusic();


   	    // An exiting game discards its save, and a finished one already deleted it in endGame, so
   	    // only a game still in progress is written.
   	    if(exiting){
			SessionFile.deleteSession(getApplicationContext());
    	}else if(!finished){
			Context ctx = getApplicationContext();
			StageModel currentSession = session;
			// Old save removed first.
			ctx.deleteFile("currentSession.bin");
			try (FileOutputStream fileOut = ctx.openFileOutput("currentSession.bin", Context.MODE_PRIVATE)) {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				// header: stage index and game type
				out.writeByte((byte) currentSession.getStageIndex());
				out.writeByte((byte) currentSession.getGameType());
				currentSession.writeState(out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

    	System.gc();
    }
    
    /**
     * Any new intent delivered here is ignored, and the current game keeps running.
     */
    @Override
    public void onNewIntent(Intent intent){   	 
    }
    
    
    public void onResume(){
    	super.onResume();
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
    	final boolean enableSound = prefs.getBoolean("enableSound", true);
    	SoundManager.getInstance().setEnabled(enableSound);
		 // A game that ended while in the background is closed instead of resumed.
		 if(finished){
			 finish();
		 }
		 else{
			controller.resume();
	    	renderer.resume();
		 }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The loops stop before the view and session they use are released; the render loop
    	// first, as it draws the game loop's buffers.
    	renderer.stop();
    	controller.stop();
    	
    	handler = null;

    	gameView.release();
    	 
    	
    	gameView = null;
    	session.release();
    	 
    	session = null;
    	controller = null;
    	renderer = null;
    	
		// The singletons filled in onCreate are released here, since each new game fills them
		// again.
		StageList.clearInstance();
		stageManager = null;
		
		SoundManager.getInstance().release();
		ParticleManager.getInstance().destroy();
		EmitterRegistry.getInstance().release();
		SpriteSystem.getInstance().release();
    	
		 System.gc();
    }

    /**
     * Pairs with resumeRendering, which turns ticking back on and requests a collection.
     */
    public final void pauseRendering(){
    	renderer.disableTicking();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    }
    
    public final void resumeRendering(){
    	renderer.enableTicking();
    	System.gc();
    }
    
	/**
	 * Runs once: it pauses both loops, marks exiting so that onPause drops the save, and posts
	 * CompleteTask after 10 ms.
	 */
	public final void exitGame(){
    	if(!exiting){
    		exiting = true;
    		controller.pause(); 
    		renderer.pause(true); 
    		handler.postDelayed(new CompleteTask(this), 10);
    	}
    }
    
}
