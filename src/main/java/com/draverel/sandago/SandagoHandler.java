package com.draverel.sandago;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the game-over screen for any message it receives, whatever its contents.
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
		SandagoActivity.showGameOver(activity);
	}
}
