/*
 * Stage list screen. It shows every stage from StageList through a StageAdapter, tells the adapter
 * the stored high stage as its unlocked count, and passes item clicks to StageClickListener. In
 * debuggable builds the options menu can reset progress or unlock all stages. onDestroy detaches
 * the adapter and the click listener before clearing the fields.
 */
package com.draverel.sandago;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class StageChooserActivity extends GarbageCollectingActivity{

	private ListView stageList;
	private BaseAdapter adapter;
	/**
	 * Read from the launching intent, defaulting to 0; the main menu sends 0.
	 */
	int gameType;
	
	int unlockedStages = 0;
	
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		
		gameType = getIntent().getIntExtra("game_type", 0);
		
		setContentView(R.layout.stage_chooser);
		stageList = (ListView)findViewById(R.id.stageList);

		final StageList stages = StageList.getInstance(this.getApplicationContext());
		
		unlockedStages = HiStageStore.getHiStage(getApplicationContext());
		
		final StageAdapter stageAdapter = new StageAdapter(this, stages);
		stageAdapter.setUnlockedCount(unlockedStages);
		adapter = stageAdapter;
		stageList.setAdapter(adapter);
		stageList.setOnItemClickListener(new StageClickListener(this, stages));
		
		TextView levelHeader = ((TextView)findViewById(R.id.stageHeader));
		levelHeader.setText(R.string.choose_stage);
		
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Returning false shows no menu, so non-debuggable builds get none.
		final boolean debug = isDebuggable();
		if(debug){
			menu.add(0, 0, 0, "Reset Progress");
			menu.add(1, 1, 0, "Unlock All");

		}
		return debug;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;
		switch(item.getItemId()){ 
			case 0:
				// Resets progress by writing HiStage 0 directly into the SandagoPrefs file.
				final SharedPreferences prefs = getSharedPreferences("SandagoPrefs", MODE_PRIVATE);
        		final SharedPreferences.Editor editor = prefs.edit();
         		editor.putInt("HiStage", 0); 
         		editor.commit();
         		adapter.notifyDataSetChanged();
        		((ListView)findViewById(R.id.stageList)).invalidateViews();
         		break;
			case 1:
				 // Stores 100 as the high stage, then reads it back so the adapter's count matches
				 // what the store keeps.
				 HiStageStore.saveHiStage(this, 100);
				 unlockedStages = HiStageStore.getHiStage(this);
				 ((StageAdapter) adapter).setUnlockedCount(unlockedStages);
	        	 adapter.notifyDataSetChanged();
	        	 ((ListView)findViewById(R.id.stageList)).invalidateViews();
				break;
			// Other items are reported as unhandled, so the framework can process them.
			default: handled = false;
		};
		return handled;
	}
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		(	(StageAdapter)adapter).detach();		
		stageList.setOnItemClickListener(null);
		stageList = null;
		adapter = null;
		
		System.gc();
	}
	
}
