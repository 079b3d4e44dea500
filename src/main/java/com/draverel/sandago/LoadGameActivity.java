/*
 * Launch step for a game. For stage 0 of game type 0 it plays a raw resource named intro when one
 * exists, and a touch skips it; otherwise it goes straight on. startGame shows the loading layout
 * and, 10 ms later, posts a StartGameTask with an intent for SandagoActivity that carries the
 * starting stage and game type. The end of the video and a skip both reach startGame through
 * onCompletion.
 */
package com.draverel.sandago;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.VideoView;

public class LoadGameActivity extends GarbageCollectingActivity implements MediaPlayer.OnCompletionListener{
		
	private VideoView introVideo;
	private boolean playingIntro = false;
	
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);		
		
   	 	
		Bundle extras = getIntent().getExtras(); 
		// Without extras, stageIndex stays -1 and the intro never plays. Bundle.getInt returns 0
		// for a missing key, so extras lacking both keys count as stage 0, type 0.
		int stageIndex = -1;
		int gameType = 0;
		if(extras != null){
			stageIndex = extras.getInt("startingStage");
			gameType = extras.getInt("game_type");		
		}
		
		if(stageIndex == 0 && gameType == 0 ){
			final int id = getResources().getIdentifier("intro", "raw", getPackageName());
			if(id > 0){
				playingIntro = true;			
				
				setContentView(R.layout.video);		
							
				introVideo = (VideoView)findViewById(R.id.videoView);         
				String uri = "android.resource://" + getPackageName() + "/" + id;
				introVideo.setVideoURI(Uri.parse(uri));
				introVideo.requestFocus();      
				introVideo.setOnCompletionListener(this);
				introVideo.start();
				
			}else{
				startGame();
			}
		}else{
			startGame();
		}
	}

	private void startGame(){
		setContentView(R.layout.loading); 
       	
	 	Intent goToSandago = new Intent(this,SandagoActivity.class);
	 	Bundle extras = getIntent().getExtras(); 
		int stageIndex = -1;
		int gameType = 0;
		if(extras != null){
			stageIndex = extras.getInt("startingStage");
			gameType = extras.getInt("game_type");		
			// Extras are forwarded only when present. With none, SandagoActivity gets none either
			// and resumes the saved session, which is the path the continue button takes.
			goToSandago.putExtra("startingStage", stageIndex);
			goToSandago.putExtra("game_type", gameType);
		}
		 
		final StartGameTask task = new StartGameTask(this,goToSandago);
		final Handler h = new Handler();
		// Posting the task instead of starting at once returns control to the UI thread first, so
		// the loading layout can be drawn.
		h.postDelayed(task, 10);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches matter only while the intro plays; onCompletion clears both fields, so a second
		// touch cannot start the game twice.
		if(playingIntro && introVideo != null){
			introVideo.stopPlayback();
			onCompletion(null);
		}
		// Every touch is reported as consumed.
		return true;
	}
	
	public void onCompletion(MediaPlayer mp) {
		playingIntro = false;
		introVideo = null;
		startGame();
	}
	
	
}
