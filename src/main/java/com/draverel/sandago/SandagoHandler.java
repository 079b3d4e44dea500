package com.draverel.sandago;

import android.os.Handler;
import android.os.Message;

/**
 * Ends the game for any message it receives, whatever its contents.
 */
final class SandagoHandler extends Handler
{
	final SandagoActivity activity;
	
	SandagoHandler(SandagoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		activity.endGame();
	}
}
