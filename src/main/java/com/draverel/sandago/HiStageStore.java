package com.draverel.sandago;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the game keeps high scores.
 * Currently only keeps track of accomplished stage.
 *
 */
public final class HiStageStore
{
	/**
	 * Saves the hi stage number
	 * @param context The context
	 * @param stageNo The stage number
	 */
	public static void saveHiStage(Context context, int stageNo)
	{
		// Both methods must use the same preference file name and key, or saved stages are lost.
		SharedPreferences prefs = context.getSharedPreferences("SandagoPrefs", Context.MODE_PRIVATE);
		
		// Keeps only the highest stage, so saving a lower or equal number writes nothing.
		if (stageNo > prefs.getInt("HiStage", 0))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("HiStage", stageNo);
			editor.commit();
		}
	}

	/**
	 * Gets the accomplished stage number
	 * @param context The context
	 * @return The hi stage number
	 */
	public static int getHiStage(Context context)
	{
		// Returns 0 when no stage was ever saved.
		return context.getSharedPreferences("SandagoPrefs", Context.MODE_PRIVATE).getInt("HiStage", 0);
	}

}
