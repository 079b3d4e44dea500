/*
 * Base for dialog-styled screens. It blurs the window behind, loads the shared dialog layout, and
 * passes the OK button's click on to the subclass's onOk.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class AbstractDialogActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.dialog);
		
	}


	
	/**
	 * The id must name a TextView in the current content, or the lookup or the cast fails.
	 */
	protected final void setTextOf(int id, String text){
		((TextView)findViewById(id)).setText(text);
	}
	
	 
	public void onOKButtonClick(View v){
		onOk();
	}
	
	protected abstract void onOk();
}
