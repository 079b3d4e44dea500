package com.draverel.sandago;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.draverel.sandago.model.ColorPalette;
import com.draverel.sandago.model.PourerModel;
import com.draverel.sandago.model.SandGridModel;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.model.cells.Cell;
import com.draverel.sandago.model.cells.SandGrid;
import com.draverel.sandago.particles.ParticleManager;
import com.draverel.sandago.particles.TextBitmap;
import com.draverel.sandago.view.FrameRenderer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen as a device runs it: SandagoActivity started, its surface created, and the
 * host's clock moved on while the game and render threads run.
 */
final class GameScreen {
    final ActivityController<SandagoActivity> controller;
    final SandagoActivity activity;
    final FrameRenderer view;

    private GameScreen(Intent intent, boolean resume) {
        // the host knows no clip lengths unless told
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(SandagoActivity.class, intent);
        // With resume false the activity stops after onCreate, neither started nor resumed.
        activity = resume ? controller.setup().get() : controller.create().get();
        // The renderer is taken to be the content's first child.
        view = (FrameRenderer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The host makes no real surface, so every registered callback is told that one exists.
        // FrameRenderer then resumes rendering.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    static GameScreen start(int stage, int gameType) {
        return new GameScreen(new Intent().putExtra("startingStage", stage).putExtra("game_type", gameType), true);
    }

    /** Continues the saved session, as LoadGameActivity does with no extras. */
    static GameScreen resumeSaved(boolean resume) {
        return new GameScreen(new Intent(), resume);
    }

    SandGridModel grid() {
        return activity.session.getSandGridModel();
    }

    /** Moves the clock on by the given game time, giving the threads real time to keep up. */
    void run(long millis) {
        // Each 50 ms step moves the looper clock on and then sleeps 10 ms of wall time, so the
        // game and render threads can run. For example, 300 ms is 6 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    void runUntil(String what, BooleanSupplier condition, long maxMillis) {
        // The condition is checked before each step and once at the end, so one already true costs
        // no time.
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) {
            run(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lets the game loop finish its current update and wait. */
    void pauseLoop() {
        // The 100 ms wait lets an update under way end before this thread touches the grid.
        activity.controller.pause();
        sleep(100);
    }

    /** Fills the empty cells of a block with one colour, between two updates. */
    void fill(int x0, int y0, int x1, int y1, int type) {
        pauseLoop();
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                Cell cell = grid().getCell(x, y);
                if (cell.isEmpty()) {
                    cell.setType((byte) type);
                    grid().pixels[cell.cellIndex] = ColorPalette.sampleColor(type, true);
                }
            }
        }
        // fill always resumes the loop afterwards, even if it was paused before the call.
        activity.controller.resume();
    }

    /** Fills a block that is large enough to clear, and lets its cells join into one region. */
    void fillRegion(int x0, int y0, int x1, int y1, int type) {
        fill(x0, y0, x1, y1, type);
        // canFlow at the block's centre is taken as the sign that the cells have joined; the wait
        // is at most 3 s.
        runUntil("the block is one region", () -> grid().canFlow((x0 + x1) / 2, (y0 + y1) / 2), 3000);
    }

    /** A touch on the screen at pixels (x, y). */
    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A press and release on grid cell (col, row), in the screen's pixels at scale 1. */
    void press(int col, int row) {
        // Cell (col, row) is at model point (2 * col + 1, 80 + 2 * row + 1), the centre of its
        // 2-unit square below the 80-unit HUD. For example, (50, 130) gives (101, 341). This
        // equals pixels only at scale 1, in a 320-pixel-wide view.
        touch(MotionEvent.ACTION_DOWN, 2 * col + 1, 80 + 2 * row + 1);
        touch(MotionEvent.ACTION_UP, 2 * col + 1, 80 + 2 * row + 1);
    }

    /** The frame the game loop made last, drawn as the renderer draws it; the loop stays paused. */
    Bitmap picture() {
        pauseLoop();
        // The bitmap has the view's size, so pixel checks use screen coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the model's renderState straight onto the test's canvas instead of the surface.
        view.drawFrame(new Canvas(bitmap), StageModel.renderState);
        return bitmap;
    }

    /** The texts floating on the screen. */
    static List<String> texts() {
        try {
            // Private fields are read by name, so renaming them in ParticleManager or TextBitmap
            // breaks this only at run time.
            Field active = field(ParticleManager.class, "activeParticles");
            Field text = field(TextBitmap.class, "text");
            List<String> texts = new ArrayList<>();
            // A copy of the live list is iterated, so a change to the list cannot disturb the
            // loop.
            for (Object particle : new ArrayList<>((List<?>) active.get(ParticleManager.getInstance()))) {
                texts.add((String) text.get(particle));
            }
            return texts;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pourer's own grid of grains. */
    static SandGrid pourerGrains(PourerModel pourer) {
        try {
            return (SandGrid) field(PourerModel.class, "board").get(pourer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Leaves the screen as the system would, once both loops are still. */
    void close() {
        // Closing again after the activity is destroyed does nothing.
        if (!activity.isDestroyed()) {
            pauseLoop();
            // The loop is paused first, so no update runs while the activity goes through pause,
            // stop and destroy.
            controller.pause().stop().destroy();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
