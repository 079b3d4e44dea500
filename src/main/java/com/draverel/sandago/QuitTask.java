/*
 * Runnable that pauses the controller and silently pauses the renderer, each only when present.
 * Unless the activity is finishing, it sends an empty message to the activity's handler when one
 * exists. In every case it then deletes the saved session file.
 */
package com.draverel.sandago;

import android.os.Message;

final class QuitTask implements Runnable
{
	final SandagoActivity activity;
	
	QuitTask(SandagoActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void run()
    {
        if(activity.controller != null)
        {
            activity.controller.pause();
        }

        if(activity.renderer != null)
        {
            activity.renderer.pause(true);
        }

        if(!activity.isFinishing())
        {
            Message message = new Message();
            if(activity.handler != null)
            {
            	activity.handler.sendMessage(message);
            }
        }

        SessionFile.deleteSession(activity);
    }
}
