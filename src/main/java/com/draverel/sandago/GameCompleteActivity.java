/*
 * End screen that plays a raw resource named outro as a video when the app has one. Once playback
 * finishes it swaps to the game-complete layout; without the resource it shows that layout at
 * once.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class GameCompleteActivity extends Activity  implements MediaPlayer.OnCompletionListener{
	public void onCreate(Bundle b){
		super.onCreate(b);
		// getIdentifier returns 0 when no such resource exists, which is why id > 0 selects the
		// video path.
		final int id = getResources().getIdentifier("outro", "raw", getPackageName());
		if(id > 0){
			setContentView(R.layout.video);		
						
			VideoView video = (VideoView)findViewById(R.id.videoView);         
			String uri = "android.resource://" + getPackageName() + "/" + id;
			video.setVideoURI(Uri.parse(uri));
			video.requestFocus();      
			video.setOnCompletionListener(this);
			video.start();
			
		}else{
			onCompletion(null);
		}
	}

	
	public void onCompletion(MediaPlayer mp) {
		setContentView(R.layout.game_complete);
	}
	
	
}
