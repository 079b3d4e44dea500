/*
 * Starts LoadGameActivity for a clicked unlocked stage, passing its list index as startingStage
 * and the chooser's game type, then finishes the chooser; clicks on locked stages do nothing.
 */
package com.draverel.sandago;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class StageClickListener implements AdapterView.OnItemClickListener
{
	final StageChooserActivity activity;
	final StageList stages;
	
	StageClickListener(StageChooserActivity activity, StageList stages)
	{
		this.activity = activity;
		this.stages   = stages;
	}
	
    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // Uses the same unlock rule as StageAdapter: position 0, or any position below
        // unlockedStages.
        if(position == 0 || position < activity.unlockedStages)
        {
        	String stageId = stages.getStageIds()[position];
        	Stage stage = stages.findStage(stageId);
        	
        	Intent intent = new Intent(activity, LoadGameActivity.class);
            intent.putExtra("startingStage", stage.getIndex());
            intent.putExtra("game_type", activity.gameType);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
