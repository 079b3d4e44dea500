/*
 * Plays whole sessions through the GameScreen helper on native graphics. Each test starts a stage,
 * fills regions, presses cells and runs the game loop until a condition holds or a limit passes.
 * It then reads the activity, the saved session file, the high-stage store and the activity
 * started next. Each test assigns game and the @After method closes it, so every test must start
 * one. The static StageModel.renderState frame and GameScreen.texts() are how a test sees what the
 * loop produced.
 */
package com.draverel.sandago;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.StageModel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameScreen game;

    @After
    public void close() {
        game.close();
    }

    @Test
    public void leavingTheGameSavesItAndContinueReadsItAllBack() throws Exception {
        // Stage index 15 is the bridge, as the test checks after reading the session back.
        game = GameScreen.start(15, 0);
        // left of the bridge, whose stage drains the floor under it
        game.fillRegion(1, 100, 47, 161, ColorPalette.BLUE);
        // A press inside the blue region. The loop then runs until points are scored and the
        // pourer holds more than 20 grains, so the save has a non-empty pourer to keep.
        game.press(20, 130);
        game.runUntil("points are scored", () -> StageModel.renderState.score > 0, 5000);
        game.runUntil("the pourer holds grains", () -> GameScreen.pourerGrains(game.activity.session.getPourer()).getGrainCount() > 20, 5000);
        // The loop is halted before the controller pauses. The pause writes currentSession.bin,
        // which is read here as raw bytes.
        game.pauseLoop();
        game.controller.pause();
        // clone keeps the expected pixels in a separate array, so later writes to the live one
        // cannot change them.
        int[] pourerPixels = GameScreen.pourerGrains(game.activity.session.getPourer()).pixels.clone();
        byte[] saved;
        try (FileInputStream in = app.openFileInput("currentSession.bin")) {
            saved = in.readAllBytes();
        }
        game.controller.stop().destroy();

        game = GameScreen.resumeSaved(false);
        assertEquals(15, game.activity.session.getStageIndex());
        assertEquals("bridge", game.activity.session.getStage().getId());
        // written again, the session read back is the session saved
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        // The file is expected to be one object stream holding the stage index 15, a 0 byte and
        // then the session's own state. A byte-for-byte match therefore shows that everything
        // writeState wrote was restored.
        try (ObjectOutputStream out = new ObjectOutputStream(again)) {
            out.writeByte(15);
            out.writeByte(0);
            game.activity.session.writeState(out);
        }
        assertArrayEquals(saved, again.toByteArray());
        // the pourer's grains show in their colours again
        assertArrayEquals(pourerPixels, GameScreen.pourerGrains(game.activity.session.getPourer()).pixels);
        game.controller.destroy();
    }

    @Test
    public void clearingTheStagesPointsMovesOnToTheNextStage() throws Exception {
        // Stage 4 is expected to lead on to stage 5, the garden.
        game = GameScreen.start(4, 0);
        game.fillRegion(20, 100, 80, 161, ColorPalette.BLUE);
        game.pauseLoop();
        // With only 100 points left, clearing the 60 × 61 blue region (3660 grains) is far more
        // than enough.
        game.activity.session.getProgress().getScoreModel().setRemaining(100);
        game.activity.controller.resume();
        game.press(50, 130);

        game.runUntil("Next Stage! shows", () -> GameScreen.texts().contains("Next Stage!"), 6000);
        // The remaining count stops at 0 rather than going negative.
        assertEquals(0, game.activity.session.getProgress().getScoreModel().getRemaining());
        // The stage change goes in steps: Next Stage! shows, the grid fades out to progress 255,
        // and the next stage loads. After resume, the grid fades back in to progress 0.
        game.runUntil("the grid fades out", () -> StageModel.renderState.progress == 255, 4000);
        game.runUntil("the next stage loads", () -> game.activity.session.getStageIndex() == 5, 4000);
        game.pauseLoop();
        assertEquals("garden", game.activity.session.getStage().getId());
        // The new stage starts with its own points to clear and raises the high stage to 5.
        assertEquals(game.activity.session.getStage().getPointsToClear(), game.activity.session.getProgress().getScoreModel().getRemaining());
        assertEquals(5, HiStageStore.getHiStage(app));
        game.activity.controller.resume();
        game.runUntil("the grid fades in", () -> StageModel.renderState.progress == 0, 8000);
        // the garden's overlay is on the screen
        assertEquals(android.graphics.Color.rgb(188, 158, 110), game.picture().getPixel(10, 398));
    }

    @Test
    public void aFullPourerEndsTheGameAndGameOverShowsTheScore() throws Exception {
        game = GameScreen.start(3, 0);
        // A pause writes the session file, so it exists before the game ends.
        game.controller.pause().resume();
        assertTrue(SessionFile.hasSession(app));
        // The high stage is set to 3 before the game ends, and the game-over intent is then
        // expected to report stages unlocked.
        HiStageStore.saveHiStage(app, 3);
        // walls across the grid's top row: the pourer can pour nothing out
        game.pauseLoop();
        // Cells 1 to 160 are the inside of the grid's top row, between the border walls.
        for (int x = 1; x < 161; x++) {
            game.grid().getCell(x, 1).type = (byte) ColorPalette.BLACK;
        }
        game.activity.controller.resume();

        // The session file is deleted when the game ends. The game-over screen is not started by
        // run(2500) but is started within a further run(600).
        game.runUntil("the full pourer ends the game", () -> !SessionFile.hasSession(app), 40000);
        game.run(2500);
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        game.run(600);
        Intent over = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
        assertTrue(over.getBooleanExtra("stagesUnlocked", false));
        assertEquals("kilimanjaro", over.getStringExtra("stageID"));

        // The final score is added to the intent by hand, and 12345 is expected to show with a
        // grouping comma.
        GameOverActivity screen = Robolectric.buildActivity(GameOverActivity.class, over.putExtra("finalScore", 12345)).setup().get();
        assertEquals("GAME OVER", ((TextView) screen.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("12,345", ((TextView) screen.findViewById(R.id.scoreText)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unlockedNotice).getVisibility());
        screen.onOKButtonClick(null);
        assertTrue(screen.isFinishing());
        // back on the game screen, it closes
        game.controller.pause().resume();
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void afterTheLastStageGameCompleteShows() throws Exception {
        // Index 25 is the last of the 26 stages, so clearing it leaves no next stage.
        game = GameScreen.start(25, 0);
        game.controller.pause().resume();
        game.pauseLoop();
        // With no points left, the stage counts as cleared once the loop runs again.
        game.activity.session.getProgress().getScoreModel().setRemaining(0);
        game.activity.controller.resume();

        game.runUntil("You did it! shows", () -> GameScreen.texts().contains("You did it!"), 1000);
        game.runUntil("the game screen closes", () -> game.activity.isFinishing(), 5000);
        // Completing the game deletes the saved session and starts GameCompleteActivity, whose
        // first content view shows the game_complete string.
        assertFalse(SessionFile.hasSession(app));
        Intent complete = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(GameCompleteActivity.class.getName(), complete.getComponent().getClassName());

        GameCompleteActivity screen = Robolectric.buildActivity(GameCompleteActivity.class, complete).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.game_complete), text.getText().toString());
    }
}
