package com.draverel.sandago;

import android.content.Intent;

import com.android.vending.licensing.LicenseCheckerCallback;

/**
 * Callback for the license check; each result is ignored once the activity is finishing.
 */
final class LicenseResultHandler implements LicenseCheckerCallback
{
	
	final BootstrapActivity activity;
	
	private LicenseResultHandler(BootstrapActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The byte argument is never read; it only selects this constructor.
	 */
	LicenseResultHandler(BootstrapActivity activity, byte unused)
	{
		this(activity);
	}
	
	// Licensed: go on to the main menu
	@Override
    public final void a()
    {
    	if(!activity.isFinishing())
    	{
    		activity.startActivity(new Intent(activity.getApplicationContext(), MainMenuActivity.class));
    	}
    }

	// Not licensed: hide the progress and show the dialog
	@Override
    public final void b()
    {
    	if(!activity.isFinishing())
    	{
    		// Posted to the activity handler so the progress indicator is changed on that
    		// handler's thread.
    		activity.handler.post(new HideProgressTask(this));
            activity.showDialog(0);
    	}
    }

	// Errors are handled like a missing license
	@Override
    public final void c()
    {
    	if(!activity.isFinishing())
    	{
    		// Falls through to the unlicensed path, so errors also hide the progress and show
    		// dialog 0.
    		b();
    	}
    }
}
