/*
 * Runnable that ends a completed game: deletes the saved session file, starts
 * GameCompleteActivity, then finishes the given SandagoActivity.
 */
package com.draverel.sandago;

import android.content.Intent;

final class CompleteTask implements Runnable
{
	final SandagoActivity activity;
	
	CompleteTask(SandagoActivity activity)
	{
		this.activity = activity;
	}
    
    @Override
    public final void run()
    {
        SessionFile.deleteSession(activity.getApplicationContext());
        
        Intent intent = new Intent(activity, GameCompleteActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
