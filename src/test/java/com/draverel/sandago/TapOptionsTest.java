/*
 * Checks how the game reacts to three boolean preferences (double tap, search range and sound) and
 * how a raw touch maps to a grid cell. startWith commits the setting, starts stage 0 and fills a
 * blue region from x 20 to 79 and y 100 to 160. The @After method closes the game.
 */
package com.draverel.sandago;

import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.draverel.sandago.model.ColorPalette;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings the game loop and the game screen read, and the touch as the screen maps it.
 */
@RunWith(RobolectricTestRunner.class)
public class TapOptionsTest {
    private GameScreen game;

    @After
    public void close() {
        game.close();
    }

    private void startWith(String setting, boolean value) {
        // commit writes synchronously, so the game started next sees the setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(setting, value).commit();
        game = GameScreen.start(0, 0);
        game.fillRegion(20, 100, 80, 161, ColorPalette.BLUE);
    }

    @Test
    public void withDoubleTapARegionGoesOnlyOnASecondPressWithinASecond() {
        startWith("enableDoubleTap", true);
        game.press(50, 130);
        // The second press comes after run(1200), past the one-second window, so it counts only as
        // a new first press.
        game.run(1200);
        game.press(50, 130);
        game.run(300);
        assertFalse("a second press after a second is a first press again", game.grid().getCell(50, 130).isEmpty());

        // A third press right after, within the window, pairs with the second and clears the
        // region.
        game.press(50, 130);
        game.runUntil("the second press clears", () -> game.grid().getCell(50, 130).isEmpty(), 500);
    }

    @Test
    public void withSearchRangeAPressThreeCellsAboveARegionHitsIt() {
        startWith("enableSearchRange", true);
        // Row 97 is three cells above the region's top row, 100.
        game.press(50, 97);
        game.runUntil("the region is gone", () -> game.grid().getCell(50, 130).isEmpty(), 500);
    }

    @Test
    public void withSoundOffClearingPlaysNothing() throws Exception {
        startWith("enableSound", false);
        game.press(50, 130);
        game.runUntil("the region is gone", () -> game.grid().getCell(50, 130).isEmpty(), 500);
        game.run(300);
        assertFalse(shadowOf(GameScreenTest.soundPool()).wasResourcePlayed(R.raw.beep));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-hdpi")
    public void aTouchMapsToItsCellAtTheScreensScale() {
        game = GameScreen.start(0, 0);
        game.fillRegion(20, 121, 80, 161, ColorPalette.BLUE);
        // cell (60, 148) at 1.5 pixels a unit, under the 80-unit HUD
        game.touch(MotionEvent.ACTION_DOWN, 2 * 60 * 1.5f + 1, (80 + 2 * 148) * 1.5f + 1);
        game.runUntil("the region is gone", () -> game.grid().getCell(60, 140).isEmpty(), 500);
    }
}
