/*
 * Shows the static how-to-play layout.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.os.Bundle;

public class HowToPlayActivity extends Activity {

	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.how_to_play);
	}
	
}
