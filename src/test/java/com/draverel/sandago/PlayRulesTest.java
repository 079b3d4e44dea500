/*
 * Checks the play rules by driving the model one step at a time under Robolectric. The tests cover
 * a stage session whose grid is filled by hand, the pour queue over eight levels, a bare pourer, a
 * grid updated on its own, and the floating score tokens. Several tests put a fresh FrameBuffer in
 * the static StageModel.renderState before running, and the queue test reads its pours back from
 * that frame. fill writes a cell's type and its pixel colour together, so the grid's picture
 * agrees with its cells.
 */
package com.draverel.sandago;

import android.content.Context;
import android.graphics.Rect;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.LevelSettings;
import com.draverel.sandago.model.PourQueue;
import com.draverel.sandago.model.PourerModel;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;
import com.draverel.sandago.model.cells.SandGrid;
import com.draverel.sandago.particles.FloatingScores;
import com.draverel.sandago.particles.ParticleManager;
import com.draverel.sandago.particles.Particle2;
import com.draverel.sandago.particles.SpriteSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the play rests on, run on the model as the game loop runs it, one update at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    @Test
    public void clearingARegionAlsoClearsTheLargeRegionsTouchingItWithABonusEach() throws Exception {
        StageModel model = firstStage();
        SandGridModel grid = model.getSandGridModel();
        // two layers of 2400 grains across the grid, and a small region on them
        fill(grid, 1, 146, 161, 161, ColorPalette.BLUE);
        fill(grid, 1, 131, 161, 146, ColorPalette.GREEN);
        fill(grid, 1, 126, 11, 131, ColorPalette.MAGENTA);
        // Updates at most 500 times, stopping as soon as canFlow holds at a cell inside each of
        // the two layers, so the requests below meet the layers in that state.
        for (int i = 0; i < 500 && !(grid.canFlow(80, 150) && grid.canFlow(80, 140)); i++) {
            model.update();
        }
        // A drop request on the magenta patch, 10 cells by 5 or 50 grains, is refused.
        assertFalse(grid.requestDrop(1, 130));

        // The request on the blue layer is accepted, and a single update carries it out.
        assertTrue(grid.requestDrop(80, 150));
        model.update();

        // After that one update both layers are empty, in their cells and their pixels. So the
        // green layer touching the blue one was cleared with it, while the magenta patch resting
        // on the green stays.
        assertTrue(grid.getCell(80, 150).isEmpty());
        assertTrue(grid.getCell(80, 140).isEmpty());
        assertEquals(0, grid.pixels[grid.getCell(80, 150).cellIndex]);
        assertEquals(0, grid.pixels[grid.getCell(80, 140).cellIndex]);
        assertEquals(ColorPalette.MAGENTA, grid.getCell(1, 130).type);
        // 4800 grains make 480 points, and two regions add 20%
        assertTrue(GameScreen.texts().contains("480 grains +20%"));
        // The score counts up over later updates instead of jumping, so the loop runs until it
        // reaches 576 (480 plus 20%) or 1000 updates pass. The remaining count expects the stage
        // to start with 1000 points to clear.
        for (int i = 0; i < 1000 && model.getProgress().getScoreModel().getScore() < 576; i++) {
            model.update();
        }
        assertEquals(576, model.getProgress().getScoreModel().getScore());
        assertEquals(1000 - 576, model.getProgress().getScoreModel().getRemaining());
    }

    @Test
    public void everyLevelQueuesAtMostTenPoursNeverTwoOfOneColourInARow() {
        LevelSettings settings = new LevelSettings(RuntimeEnvironment.getApplication());
        // The queue's pours are read back from StageModel.renderState, so a fresh frame goes in
        // before any queue is built.
        StageModel.renderState = new FrameBuffer();
        for (int level = 0; level < 8; level++) {
            settings.selectLevel(level);
            // Each level gets its own queue, so the count below covers only that level's 2800
            // updates.
            PourQueue queue = new PourQueue(settings);
            int pouring = 0;
            for (int i = 0; i < 2800; i++) {
                queue.update();
                FrameBuffer frame = StageModel.renderState;
                // At no update may more pours be listed than the frame's timer array has slots.
                // Each colour must lie between 1 and the level's colour count, and neighbouring
                // pours in the list must differ.
                assertTrue(frame.pourCount <= frame.pourTimer.length);
                for (int pour = 0; pour < frame.pourCount; pour++) {
                    assertTrue(frame.pourColor[pour] >= 1 && frame.pourColor[pour] <= settings.getColors());
                    if (pour > 0) {
                        assertNotEquals(frame.pourColor[pour - 1], frame.pourColor[pour]);
                    }
                }
                // Each update on which the queue reports completion is counted once, and the
                // colour it hands out must be the one at the head of the list.
                if (queue.isComplete()) {
                    assertEquals(frame.pourColor[0], queue.nextColor());
                    pouring++;
                }
            }
            // the first pour starts after 50 updates, the next ones every 140; a pour of
            // grainsPerPour / 10 updates spawns grains on all of them but its last
            assertEquals(20 * (settings.getGrainsPerPour() / 10 - 1), pouring);
        }
    }

    @Test
    public void aGrainLeavingFromUnderAWallLetsTheGrainBesideTheWallSlideIn() {
        SandGridModel grid = firstStage().getSandGridModel();
        // Two blue rows across x 40 to 59 fill the floor rows 159 and 160. One red grain sits at
        // (49, 158), and a wall at (50, 158) is right beside it and above the blue.
        fill(grid, 40, 159, 60, 161, ColorPalette.BLUE);
        fill(grid, 49, 158, 50, 159, ColorPalette.RED);
        grid.getCell(50, 158).type = (byte) ColorPalette.BLACK;
        // Fifty grid updates let the pile settle before a grain is taken away.
        for (int i = 0; i < 50; i++) {
            grid.update();
        }
        // Removing the blue grain under the wall frees a cell. The blue grain above falls into it,
        // and the red grain is expected to slide diagonally in under the wall to (50, 159).
        grid.getCell(50, 160).removeGrain();
        for (int i = 0; i < 50; i++) {
            grid.update();
        }
        assertEquals(ColorPalette.BLUE, grid.getCell(50, 160).type);
        assertEquals(ColorPalette.RED, grid.getCell(50, 159).type);
    }

    @Test
    public void thePourerSpawnsItsRightHandGrainsMovingLeft() {
        Context context = RuntimeEnvironment.getApplication();
        StageModel.renderState = new FrameBuffer();
        PourerModel pourer = new PourerModel(new LevelSettings(context), context);
        SandGrid board = GameScreen.pourerGrains(pourer);
        // Updates until the pourer's 40 by 40 board holds its first grain, giving up after 1000
        // updates.
        for (int i = 0; i < 1000 && board.getGrainCount() == 0; i++) {
            pourer.update();
        }
        assertTrue(board.getGrainCount() > 0);
        // Grains in the left half, x below 20, must move at +1 and those in the right half at −1;
        // the failure message names the offending cell.
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                if (board.grainTypes[x][y] != 0) {
                    assertEquals(x + "," + y, x < 20 ? 1 : -1, board.velocity[x][y]);
                }
            }
        }
    }

    @Test
    public void aScoreSplitsIntoTokensThatAddUpToIt() {
        FloatingScores scores = new FloatingScores();
        // 123456 is split into tokens whose values must add back to exactly that number, so no
        // part is lost or counted twice.
        scores.spawn(123456);
        int sum = 0;
        for (Object token : scores.active) {
            sum += ((Particle2) token).value;
        }
        assertEquals(123456, sum);
    }

    /** A session on the first stage, as the game screen makes it, with a frame to write. */
    private static StageModel firstStage() {
        Context context = RuntimeEnvironment.getApplication();
        // The particle manager and sprite system are set up for a 320 by 480 screen before the
        // session is built.
        ParticleManager.init(context, new Rect(0, 0, 320, 480));
        SpriteSystem.getInstance().init(context);
        StageModel model = new StageModel(context, null, StageList.getInstance(context).getStage(0), false, 0);
        // The frame is replaced after the model is built, and this new frame is the one the tests
        // then read.
        StageModel.renderState = new FrameBuffer();
        return model;
    }

    private static void fill(SandGridModel grid, int x0, int y0, int x1, int y1, int type) {
        // Ranges are half-open, x0 to x1 − 1 and y0 to y1 − 1, so fill(grid, 1, 146, 161, 161, …)
        // covers 160 × 15 = 2400 cells.
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                Cell cell = grid.getCell(x, y);
                cell.setType((byte) type);
                // The pixel takes a colour sampled for the type, so a cleared cell can be seen by
                // its pixel dropping to 0.
                grid.pixels[cell.cellIndex] = ColorPalette.sampleColor(type, true);
            }
        }
    }
}
