/*
 * Runnable that starts the activity described by the given intent, then finishes the given
 * LoadGameActivity.
 */
package com.draverel.sandago;

import android.content.Intent;

final class StartGameTask implements Runnable
{
	final LoadGameActivity activity;
	final Intent intent;
	
	StartGameTask(LoadGameActivity activity, Intent intent)
	{
		this.activity = activity;
		this.intent   = intent;
	}
    
	@Override
    public final void run()
    {
        activity.startActivity(intent);
        activity.finish();
    }
}
