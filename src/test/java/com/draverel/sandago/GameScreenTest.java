/*
 * Drives the real game screen through GameScreen and checks pouring, drawing, dragging the pourer,
 * clearing a region, pausing, shutting down the loops and fading in the scores. Most checks read
 * StageModel.renderState, the state the game loop last handed to the renderer. Pixel checks draw
 * that state into a bitmap with native graphics, at scale 1, so grid cell (x, y) is the 2 by 2
 * pixel square at (2x, 80 + 2y). Each test that opens a screen keeps it in one field, and the
 * @After method closes it so that no game or render thread outlives its test.
 */
package com.draverel.sandago;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.SoundManager;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;
import com.draverel.sandago.util.ColorGradient;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas really draw into the bitmaps, which the colour and brightness
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
    /**
     * Stays null in the tests that build no screen, which close() then skips.
     */
    private GameScreen game;

    @After
    public void close() {
        if (game != null) {
            game.close();
        }
    }

    @Test
    public void pourerFillsTheGridFramesKeepComingAndADragMovesThePourer() {
        game = GameScreen.start(0, 0);
        // Sand counts only once it has fallen to row 100 or lower, so the pourer has really poured
        // into the grid.
        game.runUntil("sand pours down the grid", () -> grainBelow(game.grid(), 100) != null, 6000);
        int tick = StageModel.renderState.tick;
        int drawn = StageModel.renderState.frameCount;
        // More than three new frames and a higher tick show that both the render loop and the game
        // loop keep running.
        game.runUntil("frames keep coming", () -> StageModel.renderState.frameCount > drawn + 3, 3000);
        assertTrue(StageModel.renderState.tick > tick);

        // picture() leaves the game loop paused, which is why it is resumed before the drag.
        Bitmap picture = game.picture();
        // the stage's overlay: the playground's ground at the grid's bottom
        assertEquals(Color.rgb(139, 90, 43), picture.getPixel(10, 400));
        // the pourer's icon where PourerModel puts it
        assertEquals(Color.rgb(255, 215, 0), picture.getPixel((int) (StageModel.renderState.pourerPosition * 320), 17));
        // a grain in the picture is the grain in the model
        Cell grain = grainBelow(game.grid(), 100);
        // Example at scale 1: a grain in cell (10, 120) is drawn at pixel (20, 320), 80 pixels of
        // HUD above the grid.
        assertEquals(game.grid().pixels[grain.cellIndex], picture.getPixel(2 * grain.getPosition().x, 80 + 2 * grain.getPosition().y));
        // the pour track shows the next pour's colour
        assertTrue(hasColour(picture, ColorPalette.PALETTE[StageModel.renderState.pourColor[0]], 0, 0, 320, 80));
        // the points still to clear stand on the right of the score box
        assertTrue(brightest(picture, 225, 432, 320, 457) > 0);

        game.activity.controller.resume();
        // The drag starts at x 160 and moves in 8 steps of 15 pixels, to x 280.
        game.touch(MotionEvent.ACTION_DOWN, 160, 200);
        for (int i = 1; i <= 8; i++) {
            game.touch(MotionEvent.ACTION_MOVE, 160 + 15 * i, 200);
        }
        game.touch(MotionEvent.ACTION_UP, 280, 200);
        // The floats are compared exactly, so this holds only once the position stops right at
        // 0.92 rather than passing it.
        game.runUntil("the pourer moves right, up to its bound", () -> StageModel.renderState.pourerPosition == 0.92f, 2000);
    }

    @Test
    public void aPressOnALargeRegionClearsItAndItsPointsFlyToTheScore() throws Exception {
        game = GameScreen.start(0, 0);
        // Fills columns 20 to 79 and rows 100 to 160 (the upper bounds are exclusive) and waits
        // until the centre cell (50, 130) belongs to one region.
        game.fillRegion(20, 100, 80, 161, ColorPalette.BLUE);

        // Cell (50, 96) lies above the block, which starts at row 100, so this press lands on an
        // empty cell.
        game.press(50, 96);
        game.run(300);
        assertFalse("an empty cell clears nothing", game.grid().getCell(50, 130).isEmpty());
        // A red block of at most 10 by 11 cells, pressed at its middle (6, 155) below, is too
        // small to clear.
        game.fill(2, 150, 12, 161, ColorPalette.RED);
        game.run(300);
        game.press(6, 155);
        game.run(300);
        assertFalse("a small region stays", game.grid().getCell(6, 155).isEmpty());

        game.press(50, 130);
        // The clear shows as floating text, parsed by clearedPoints().
        game.runUntil("N grains shows", () -> clearedPoints() > 0, 1000);
        assertTrue(game.grid().getCell(50, 130).isEmpty());
        int cleared = clearedPoints();
        assertTrue(cleared > 220);
        // The score only reaches the cleared points once the score tokens have flown to the score
        // box, which takes time.
        game.runUntil("the score tokens reach the score", () -> StageModel.renderState.score == cleared, 6000);
        // Example: 300 points cleared leaves 700 remaining, which also requires that nothing else
        // lowered the count before.
        assertEquals(1000 - cleared, StageModel.renderState.remaining);
        // The shadow of the sound pool records each sound resource played on it.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void pauseStopsBothLoopsUntilResumed() throws Exception {
        game = GameScreen.start(0, 0);
        game.run(500);
        // The options menu is built by hand on a RoboMenu, as the system would build it.
        RoboMenu menu = new RoboMenu(game.activity);
        game.activity.onCreateOptionsMenu(menu);
        RoboMenuItem item = (RoboMenuItem) menu.getItem(0);
        assertEquals("Pause", item.getTitle().toString());

        game.activity.onOptionsItemSelected(item);
        // Pausing puts up the floating text "Paused", and preparing the menu again renames the
        // item to "Resume".
        assertTrue(GameScreen.texts().contains("Paused"));
        game.activity.onPrepareOptionsMenu(menu);
        assertEquals("Resume", item.getTitle().toString());
        // The first 100 ms let an update already under way finish before the tick is recorded; the
        // next 500 ms must then leave it unchanged.
        game.run(100);
        int tick = StageModel.renderState.tick;
        game.run(500);
        assertEquals(tick, StageModel.renderState.tick);

        // The same item now resumes, shows "GO!" and lets the tick move on again.
        game.activity.onOptionsItemSelected(item);
        assertTrue(GameScreen.texts().contains("GO!"));
        game.run(500);
        assertTrue(StageModel.renderState.tick > tick);
        game.activity.onPrepareOptionsMenu(menu);
        assertEquals("Pause", item.getTitle().toString());
    }

    @Test
    public void loopsStoppedAsSoonAsTheyStartHaveEndedWhenStopReturns() throws Exception {
        // Both loops are built with a null first argument and no screen; only their threads are
        // under test.
        RenderLoop renderLoop = new RenderLoop(null);
        GameLoop gameLoop = new GameLoop(null, renderLoop, RuntimeEnvironment.getApplication());
        // The threads are read through their private fields before start, so the test holds the
        // Thread objects themselves.
        Thread renderThread = (Thread) GameScreen.field(RenderLoop.class, "thread").get(renderLoop);
        Thread gameThread = (Thread) GameScreen.field(GameLoop.class, "thread").get(gameLoop);
        gameLoop.start();
        renderLoop.start();
        // as the game screen's onDestroy stops them
        renderLoop.stop();
        // Stop is called right after start, before either thread has done much.
        gameLoop.stop();
        // Each stop must return only after its thread has ended, even one that had just started.
        assertFalse(renderThread.isAlive());
        assertFalse(gameThread.isAlive());
    }

    @Test
    public void theScoresFadeIn() {
        game = GameScreen.start(0, 0);
        // The box holds the points still to clear, drawn left-aligned from x 225.
        int first = brightest(game.picture(), 232, 432, 320, 457);
        // Robolectric's clock follows the main looper, so the next drawn frame sees 100 ms pass
        // and the fade moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(first < brightest(game.picture(), 232, 432, 320, 457));
    }

    @Test
    public void theLevelTrailsGradientEndsOnItsLastColours() {
        ColorGradient gradient = new ColorGradient(Color.BLACK, Color.WHITE, 64f);
        // A value between two steps gives the lower step; 63.5, half past step 63, the last of the
        // 64 steps 0 to 63, still gives 63.
        assertEquals(31, gradient.stepForValue(31.5f));
        assertEquals(62, gradient.stepForValue(62.5f));
        assertEquals(63, gradient.stepForValue(63.5f));
    }

    /** The points of the region cleared, as its text shows them, or 0. */
    private static int clearedPoints() {
        for (String text : GameScreen.texts()) {
            // matches() needs the whole text to be digits followed by " grains ", so "240 grains "
            // gives 240; the first text that matches wins.
            Matcher matcher = Pattern.compile("(\\d+) grains ").matcher(text);
            if (matcher.matches()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return 0;
    }

    static SoundPool soundPool() throws ReflectiveOperationException {
        // SoundManager's pool is private, so it is read by reflection from the single instance.
        return (SoundPool) GameScreen.field(SoundManager.class, "soundPool").get(SoundManager.getInstance());
    }

    /** A grain in the rows from the given one down to above the playground's overlay, or null. */
    private static Cell grainBelow(SandGridModel grid, int row) {
        // Rows run from the given row to 149 and columns from 1 to 160, skipping the outer columns
        // 0 and 161 of the 162-cell grid.
        for (int y = row; y < 150; y++) {
            for (int x = 1; x < 161; x++) {
                Cell cell = grid.getCell(x, y);
                // A grain is any cell whose type is above 0 and is not BLACK.
                if (cell.type > 0 && cell.type != ColorPalette.BLACK) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static boolean hasColour(Bitmap picture, int colour, int x0, int y0, int x1, int y1) {
        // The box is cut to the bitmap's size, so a box past its edge reads fewer pixels instead
        // of making getPixel throw.
        for (int x = x0; x < Math.min(x1, picture.getWidth()); x++) {
            for (int y = y0; y < Math.min(y1, picture.getHeight()); y++) {
                if (picture.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The largest red value in the box: the white texts are grey when dimmed. */
    private static int brightest(Bitmap picture, int x0, int y0, int x1, int y1) {
        int brightest = 0;
        for (int x = x0; x < Math.min(x1, picture.getWidth()); x++) {
            for (int y = y0; y < Math.min(y1, picture.getHeight()); y++) {
                // Only the red channel is compared; for white and grey text it tracks brightness.
                brightest = Math.max(brightest, Color.red(picture.getPixel(x, y)));
            }
        }
        return brightest;
    }
}
