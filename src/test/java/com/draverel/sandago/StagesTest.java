/*
 * Runs each stage in StageList through a session and checks what every stage must have. Each needs
 * a rising points target, a thumbnail drawable, a mask with wall on the border and state that
 * reads back byte for byte. Each must also paint the sand or walls its logic adds and have a view
 * that draws. A second test draws the Kilimanjaro overlay at twice the scale for 4000 frames and
 * checks that its two scrolling copies leave only a small gap. Models fill StageModel.renderState
 * and views draw from it.
 */
package com.draverel.sandago;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.levels.KilimanjaroLevelView;
import com.draverel.sandago.model.levels.LevelView;
import com.draverel.sandago.particles.ParticleManager;
import com.draverel.sandago.particles.SpriteSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StagesTest {

    /** What a stage's logic puts in the grid: its walls, or the sand its sources pour. */
    private static final Map<String, int[]> PAINTED = Map.ofEntries(
            Map.entry("egypt", new int[] {ColorPalette.BLACK}), Map.entry("bridge", new int[] {ColorPalette.BLACK}),
            Map.entry("bigben", new int[] {ColorPalette.BLACK}), Map.entry("windmill", new int[] {ColorPalette.BLACK}),
            Map.entry("moon", new int[] {ColorPalette.BLACK}), Map.entry("factory", new int[] {ColorPalette.BLACK}),
            Map.entry("pipes", new int[] {ColorPalette.BLACK, ColorPalette.DARK_GREEN}),
            Map.entry("sticky", new int[] {ColorPalette.GREEN, ColorPalette.MAGENTA}),
            Map.entry("concrete", new int[] {ColorPalette.GRAY}),
            Map.entry("acidwaste", new int[] {ColorPalette.DARK_GREEN}),
            Map.entry("concretewaste", new int[] {ColorPalette.GRAY}),
            Map.entry("mixedwaste", new int[] {ColorPalette.DARK_GREEN, ColorPalette.GRAY}));

    @Test
    public void everyStageRunsItsMaskLogicAndViewAndItsStateReadsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ParticleManager.init(context, new Rect(0, 0, 320, 480));
        SpriteSystem.getInstance().init(context);
        StageList stages = StageList.getInstance(context);
        // Twenty-six stages are expected, and their distinct view and logic classes are counted at
        // the end.
        assertEquals(26, stages.getStageCount());
        Set<Class<?>> views = new HashSet<>();
        Set<Class<?>> logics = new HashSet<>();
        // Starting at 0, the first stage must ask for more than zero points, and each later stage
        // for more than the one before.
        int points = 0;
        for (int i = 0; i < stages.getStageCount(); i++) {
            Stage stage = stages.getStage(i);
            String id = stage.getId();
            assertTrue(id, stage.getPointsToClear() > points);
            points = stage.getPointsToClear();
            // getIdentifier returns 0 when no drawable of that name exists, so each stage needs an
            // id_thumb image.
            assertNotEquals(id, 0, context.getResources().getIdentifier(id + "_thumb", "drawable", context.getPackageName()));
            if (stage.getViewClass() != null) {
                // These are sets, so a class shared by several stages counts once.
                views.add(stage.getViewClass());
            }
            if (stage.getLogicClass() != null) {
                logics.add(stage.getLogicClass());
            }

            // A fresh frame per stage, so one stage's frame data does not carry into the next.
            StageModel.renderState = new FrameBuffer();
            StageModel model = new StageModel(context, null, stage, false, 0);
            SandGridModel grid = model.getSandGridModel();
            // the mask: the border is wall, the inside is open
            assertEquals(id, ColorPalette.BLACK, grid.getCell(0, 80).type);
            assertEquals(id, ColorPalette.BLACK, grid.getCell(161, 80).type);
            // 600 updates give the logic time to change the grid before the state is saved.
            for (int update = 0; update < 600; update++) {
                model.update();
            }

            // saved and read back into a new session, as a continued game is
            byte[] saved = write(model);
            StageModel continued = new StageModel(context, null, stage, true, 0);
            continued.readState(new ObjectInputStream(new ByteArrayInputStream(saved)));
            // Writing the read-back session again must give the same bytes, so any field written
            // but not read back fails here.
            assertArrayEquals(id, saved, write(continued));

            // the moon drifts in from the left, a cell every 250 updates
            for (int type : PAINTED.getOrDefault(id, new int[0])) {
                // At most 2500 more updates per painted type, enough for the moon's 250-update
                // drift to cross ten cells.
                for (int update = 0; update < 2500 && !holds(grid, type); update++) {
                    model.update();
                }
                assertTrue(id + " paints " + type, holds(grid, type));
            }
            // Stages not in PAINTED, or whose first painted type is not BLACK, must have no wall
            // inside the border. Pipes lists BLACK first, so it is not checked.
            if (!PAINTED.containsKey(id) || PAINTED.get(id)[0] != ColorPalette.BLACK) {
                assertFalse(id + " has no walls inside", holds(grid, ColorPalette.BLACK));
            }
            if (stage.getViewClass() != null) {
                // The view is made through its class's no-argument constructor.
                assertViewDraws(context, model, (LevelView) stage.getViewClass().newInstance(), id);
            }
        }
        // Twenty distinct views and 21 distinct logic classes across the 26 stages.
        assertEquals(20, views.size());
        assertEquals(21, logics.size());
    }

    @Test
    public void kilimanjarosOverlayScrollsWithNoGapAtTwiceTheScale() {
        LevelView view = new KilimanjaroLevelView();
        view.load(RuntimeEnvironment.getApplication(), 160);
        // The row is 640 pixels wide, but only its first 320 pixels are counted.
        Bitmap row = Bitmap.createBitmap(640, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(row);
        // the overlay's middle row, 200 units down
        canvas.translate(0, -410);
        int[] pixels = new int[320];
        for (int frame = 0; frame < 4000; frame++) {
            // The row is cleared every frame, so each count sees only that frame's drawing.
            row.eraseColor(0);
            view.draw(canvas, StageModel.renderState, 2f);
            row.getPixels(pixels, 0, 320, 0, 0, 320, 1);
            // Counts the non-transparent pixels: at least 310 of the 320 must be drawn, leaving a
            // gap of at most 10.
            int covered = 0;
            for (int pixel : pixels) {
                covered += pixel != 0 ? 1 : 0;
            }
            // the two copies cover the overlay's width but where their clear ends meet
            assertTrue("frame " + frame, covered >= 310);
        }
        view.release();
    }

    /** Loads the view, draws it over a frame, once the logic shows it, and releases it. */
    private static void assertViewDraws(Context context, StageModel model, LevelView view, String id) {
        // The view is loaded at 80 and drawn at scale 1 into a 320 by 480 bitmap. The model keeps
        // updating, up to 500 times, until some frame draws any non-transparent pixel.
        view.load(context, 80);
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[320 * 480];
        boolean drawn = false;
        for (int update = 0; update < 500 && !drawn; update++) {
            model.update();
            // The bitmap is erased before each draw, so a hit always comes from the current frame.
            bitmap.eraseColor(0);
            view.draw(new Canvas(bitmap), StageModel.renderState, 1f);
            bitmap.getPixels(pixels, 0, 320, 0, 0, 320, 480);
            for (int pixel : pixels) {
                drawn |= pixel != 0;
            }
        }
        assertTrue(id + " draws", drawn);
        view.release();
    }

    private static boolean holds(SandGridModel grid, int type) {
        // Scans only cells 1 to 160 on each axis, leaving out the border rows and columns, so the
        // mask's outer walls never count as walls inside.
        for (int x = 1; x < 161; x++) {
            for (int y = 1; y < 161; y++) {
                if (grid.getCell(x, y).type == type) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] write(StageModel model) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources flushes its buffered data before the bytes are
        // taken, so saves are compared complete.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            model.writeState(out);
        }
        return bytes.toByteArray();
    }
}
