/*
 * Builds each menu screen under Robolectric and checks what it shows, which screen a click starts
 * with which extras, and what lands in the app's settings and files. The main menu test writes a
 * session file, and the stage chooser tests set the highest stage through HiStageStore; both live
 * in the app's storage. Started screens are read from the shadow's queue of started intents, so
 * each click is checked before the next.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ObjectOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * The Robolectric application, used for its preferences, files and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainMenuShowsContinueOnlyForASavedSessionAndOpensEachScreen() throws Exception {
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        Button resume = menu.findViewById(R.id.continueButton);
        // With no session file yet, Continue is both hidden and disabled.
        assertEquals(View.INVISIBLE, resume.getVisibility());
        assertFalse(resume.isEnabled());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Read with a default of false, a true value shows the menu stored the sound default.
        assertTrue(settings.getBoolean("enableSound", false));
        // Double tap is off by default, so only the key's presence shows its default was stored.
        assertTrue(settings.contains("enableDoubleTap"));

        assertOpens(menu, R.id.newGameButton, StageChooserActivity.class).hasExtra("game_type");
        assertOpens(menu, R.id.settingsButton, SandagoPreferencesActivity.class);
        assertOpens(menu, R.id.aboutButton, AboutActivity.class);
        assertOpens(menu, R.id.howToPlayButton, HowToPlayActivity.class);

        // Mode 0 is Context.MODE_PRIVATE; a file by this name holding these two bytes is enough
        // for the menu to offer Continue.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("currentSession.bin", 0))) {
            out.writeByte(3);
            out.writeByte(0);
        }
        // Cycling the screen through pause and resume is what makes it look for the new file.
        controller.pause().resume();
        resume = menu.findViewById(R.id.continueButton);
        assertEquals(View.VISIBLE, resume.getVisibility());
        assertEquals(app.getString(R.string.continue_game), resume.getText().toString());
        // Continue starts the loading screen with no extras, which GameScreen.resumeSaved treats
        // as continuing the saved session.
        assertNull(assertOpens(menu, R.id.continueButton, LoadGameActivity.class).getExtras());
    }

    /**
     * Clicks the button, takes the next started intent off the shadow's queue, checks its class
     * and returns it for further checks.
     */
    private static Intent assertOpens(Activity menu, int button, Class<?> screen) {
        menu.findViewById(button).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void settingsShowTheFourChecksAndAChangeLandsInTheDefaultPreferences() {
        SandagoPreferencesActivity screen = Robolectric.buildActivity(SandagoPreferencesActivity.class).setup().get();
        // Keys in screen order with their defaults: sound on, double tap off, search range off,
        // fine sand effect on.
        String[] keys = {"enableSound", "enableDoubleTap", "enableSearchRange", "enableFineSandEffect"};
        boolean[] checked = {true, false, false, true};
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference check = (CheckBoxPreference) screen.findPreference(keys[i]);
            assertEquals(checked[i], check.isChecked());
            assertTrue(check.getTitle().length() > 0);
        }
        // Idling lets the list view fill with its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        // Row 1 is the double tap check; clicking it turns the stored value from false to true.
        shadowOf(list).performItemClick(1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enableDoubleTap", false));
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
    }

    @Test
    public void howToPlayTellsHowThePlayGoes() {
        HowToPlayActivity help = Robolectric.buildActivity(HowToPlayActivity.class).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Drag"));
        assertTrue(text.getText().toString().contains("Tap a large region"));
    }

    @Test
    public void stageChooserLocksTheStagesNotYetClearedAndStartsAnUnlockedOne() {
        // With a highest stage of 3, rows 0 to 2 are open and row 3 and above are locked.
        HiStageStore.saveHiStage(app, 3);
        StageChooserActivity chooser = Robolectric.buildActivity(StageChooserActivity.class,
                new Intent().putExtra("game_type", 0)).setup().get();
        assertEquals(app.getString(R.string.choose_stage), ((TextView) chooser.findViewById(R.id.stageHeader)).getText().toString());
        ListView list = chooser.findViewById(R.id.stageList);
        // Every stage has a row, locked or not.
        assertEquals(26, list.getAdapter().getCount());

        View open = list.getAdapter().getView(2, null, list);
        // Rows are numbered from 1, so row index 2 shows "3".
        assertEquals("3", ((TextView) open.findViewById(R.id.stageNo)).getText().toString());
        assertEquals("Pisa", ((TextView) open.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.pisa_thumb, shadowOf(((ImageView) open.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
        View locked = list.getAdapter().getView(3, null, list);
        assertEquals(app.getString(R.string.locked_title), ((TextView) locked.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.locked_hint), ((TextView) locked.findViewById(R.id.lockedHint)).getText().toString());
        assertEquals(R.drawable.locked_thumb, shadowOf(((ImageView) locked.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());

        // A click on a locked row starts nothing.
        shadowOf(list).performItemClick(3);
        assertNull(shadowOf(chooser).getNextStartedActivity());
        shadowOf(list).performItemClick(2);
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(LoadGameActivity.class.getName(), started.getComponent().getClassName());
        // The extra is the row index, 2, not the number shown, 3.
        assertEquals(2, started.getIntExtra("startingStage", -1));
        assertEquals(0, started.getIntExtra("game_type", -1));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void stageChooserOffersProgressResetAndUnlockOnlyInADebuggableBuild() {
        // No game_type extra, and the app is not debuggable yet, so the chooser offers no menu.
        StageChooserActivity chooser = Robolectric.buildActivity(StageChooserActivity.class).setup().get();
        assertFalse(chooser.onCreateOptionsMenu(new RoboMenu(chooser)));

        // Sets the debuggable flag on the package info Robolectric's package manager hands out, so
        // the same screen now offers its menu.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        RoboMenu menu = new RoboMenu(chooser);
        assertTrue(chooser.onCreateOptionsMenu(menu));
        assertEquals("Unlock All", menu.findItem(1).getTitle().toString());
        // Item 1 unlocks every stage by setting the highest stage to 100, and item 0 resets it to
        // 0.
        chooser.onOptionsItemSelected(menu.findItem(1));
        assertEquals(100, HiStageStore.getHiStage(app));
        assertEquals("Reset Progress", menu.findItem(0).getTitle().toString());
        chooser.onOptionsItemSelected(menu.findItem(0));
        assertEquals(0, HiStageStore.getHiStage(app));
    }

    @Test
    public void loadingStartsTheGameWithTheSameExtrasAndCloses() {
        // create() only: the loading screen starts the game from posted work, not while it is
        // being created.
        LoadGameActivity load = Robolectric.buildActivity(LoadGameActivity.class,
                new Intent().putExtra("startingStage", 4).putExtra("game_type", 0)).create().get();
        View loading = ((android.view.ViewGroup) load.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Loading…", ((TextView) ((android.view.ViewGroup) loading).getChildAt(0)).getText().toString());
        assertNull(shadowOf(load).getNextStartedActivity());

        // The main looper is paused, so the posted start runs only once its clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent started = shadowOf(load).getNextStartedActivity();
        assertEquals(SandagoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("startingStage", -1));
        assertTrue(load.isFinishing());

        LoadGameActivity resume = Robolectric.buildActivity(LoadGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Loading with no extras forwards none, which continues the saved session.
        assertNull(shadowOf(resume).getNextStartedActivity().getExtras());
    }
}
