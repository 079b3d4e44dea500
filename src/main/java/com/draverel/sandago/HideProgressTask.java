/*
 * Runnable that hides the indeterminate progress indicator of the owning handler's activity.
 */
package com.draverel.sandago;

final class HideProgressTask implements Runnable
{
	final LicenseResultHandler owner;
	
	HideProgressTask(LicenseResultHandler owner)
	{
		this.owner = owner;
	}
    
    @Override
    public final void run()
    {
        owner.activity.setProgressBarIndeterminateVisibility(false);
    }
}
