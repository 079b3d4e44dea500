/*
 * Main menu that rebuilds its layout on every resume and launches the matching screen for each
 * button. The continue button is shown and enabled only when a saved session exists. Because the
 * layout is set on each resume, after the base class's pause-time clearViews scheduling, every
 * visit gets a fresh view tree.
 */
package com.draverel.sandago;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class MainMenuActivity extends GarbageCollectingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		
		// Passing false applies the XML defaults only if they were never applied before, so the
		// user's choices are kept.
		PreferenceManager.setDefaultValues(this.getApplicationContext(), R.xml.prefs, false);
	}
	
	@Override
	public void onResume(){		
		super.onResume();
		
		setContentView(R.layout.main_menu);
		
		findViewById(R.id.menuRoot).invalidate();
		final Button button = (Button)findViewById(R.id.continueButton);
		if(SessionFile.hasSession(getApplicationContext())){						
			// The returned stage and game type are not used here.
			SessionFile.loadSession(getApplicationContext());
			button.setText(R.string.continue_game);
			button.setVisibility(View.VISIBLE);
			button.setEnabled(true);
		}else{
			button.setVisibility(View.INVISIBLE);
			button.setEnabled(false);
		}
		
	}
	
	public void onButtonClick(View view){
		final int viewId = view.getId();
		final Intent intent = new Intent();
		Class<?> target = null;
		
		// Continue sends no extras, so LoadGameActivity skips the intro and SandagoActivity
		// resumes the saved session.
		if(viewId == R.id.continueButton){
			target = LoadGameActivity.class;
		}else if(viewId == R.id.newGameButton){
			// Game type 0 travels to the stage chooser, which reads it back as game_type.
			intent.putExtra("game_type", 0);
			target = StageChooserActivity.class;
		}
		else if(viewId == R.id.settingsButton){
			target = SandagoPreferencesActivity.class;
		}else if(viewId == R.id.aboutButton){
			target = AboutActivity.class;
		}
		else if(viewId == R.id.howToPlayButton){
			target = HowToPlayActivity.class;
		}
		
		intent.setClass(this.getApplicationContext(), target);
		startActivity(intent);
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		
	    System.gc();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		
	}
}
