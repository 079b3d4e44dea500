/*
 * Dialog shown after a game ends. It reads the final score and unlock flag from the launching
 * intent, inflates the game-over content into the dialog's stub, shows the score formatted for the
 * locale, and closes on OK.
 */
package com.draverel.sandago;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import java.text.NumberFormat;

public class GameOverActivity extends AbstractDialogActivity{

	private int finalScore;
	private int gameType;
	private String stageId;
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);		
		
		boolean unlocked = getIntent().getBooleanExtra("stagesUnlocked", false);
		finalScore = getIntent().getIntExtra("finalScore", 0);
		stageId = getIntent().getStringExtra("stageID");
		gameType = getIntent().getIntExtra("gameType", 1);
		
		int resId = R.layout.game_over_content;
		ViewStub stub = (ViewStub) findViewById(R.id.contentStub);
		stub.setLayoutResource(resId);
		// The stub must be inflated before setTextOf and findViewById run, because scoreText and
		// unlockedNotice live in the inflated layout.
		stub.inflate();
		
		this.setTextOf(R.id.dialogTitle, "GAME OVER");
		
		// Uses locale grouping; for example, 12345 becomes 12,345 in an English locale.
		String scoreText = NumberFormat.getInstance().format(finalScore);
		setTextOf(R.id.scoreText, scoreText);
		
		if(unlocked)
			findViewById(R.id.unlockedNotice).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected final void onOk(){
		finish();
	}
	
}
