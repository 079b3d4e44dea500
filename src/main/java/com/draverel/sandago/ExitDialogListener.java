/*
 * Dialog click listener that finishes the BootstrapActivity for any button, since onClick ignores
 * both the dialog and which.
 */
package com.draverel.sandago;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener
{
	final BootstrapActivity activity;
	
	ExitDialogListener(BootstrapActivity activity)
	{
		this.activity = activity;
	}
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
