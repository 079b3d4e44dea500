/*
 * Settings screen built from the same prefs resource whose defaults the main menu applies;
 * SandagoActivity reads enableSound from it on each resume.
 */
package com.draverel.sandago;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SandagoPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource( R.xml.prefs);
	}
	
}
