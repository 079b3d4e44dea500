/*
 * Checks, under Robolectric, what the launch screen shows when its licence check refuses the app.
 * The screen first shows only the platform's progress circle. Two seconds of main-looper time
 * later the circle is gone and an "Application not licensed" dialog is up. Its Exit button
 * finishes the screen without starting another one.
 */
package com.draverel.sandago;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootstrapActivityTest {

    @Test
    public void refusedLicenceHidesProgressAndShowsUnlicensedDialogThatCloses() {
        BootstrapActivity activity = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        // The circle is looked up by the platform's own id, resolved through the system resources,
        // because it is not one of the app's ids.
        View progress = activity.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // No dialog yet: the refusal only comes after time passes on the main looper.
        assertNull(ShadowDialog.getLatestDialog());

        // Moving the paused main looper's clock on by two seconds runs the delayed work that swaps
        // the circle for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.GONE, progress.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Showing the dialog alone does not close the screen; only its button does.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the screen's finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // No next activity was started, so the button leaves the app instead of moving to another
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
