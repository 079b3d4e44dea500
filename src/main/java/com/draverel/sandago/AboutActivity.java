/*
 * Shows the about screen and fills its version text with the versionName that the package manager
 * reports for this app's own package.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

	protected void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.about);
		try {
			// If the app's own package cannot be found, the version text keeps whatever the layout
			// defines.
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			((TextView)findViewById(R.id.versionText)).setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
}
