package com.draverel.sandago;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class BootstrapActivity extends Activity {
    
    // Placeholder salt for the obfuscator; replace with the app's own random bytes.
    private static final byte[] salt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
     
    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback policy;

    /**
     * Created on the UI thread in onCreate, so work posted to it runs on that thread.
     */
    Handler handler;
    
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.splashscreen);
        
        handler = new Handler();
        
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Construct the LicenseChecker with a Policy.
        policy = new LicenseResultHandler(this, (byte) 0);
        String obfuscatorDeviceId = deviceId + Build.MODEL + Build.MANUFACTURER + Build.DEVICE;
        AESObfuscator obfuscator = new AESObfuscator(salt, getPackageName(), obfuscatorDeviceId);
        ServerManagedPolicy callback = new ServerManagedPolicy(this, obfuscator);
        licenseChecker = new LicenseChecker(
            this, callback, "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        );
        
        // The spinner is shown before checkAccess because the result only arrives later, through
        // the callback.
        setProgressBarIndeterminateVisibility(true);
        licenseChecker.checkAccess(policy);
    }

    /**
     * The id is ignored, so every dialog request yields the same unlicensed dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)
            .setMessage(R.string.unlicensed_dialog_body)
            .setPositiveButton(R.string.unlicensed_dialog_button, new ExitDialogListener(this))
            .create();

    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// licenseChecker is set in onCreate, so this relies on onCreate having completed.
		licenseChecker.onDestroy();
	}
    
}
