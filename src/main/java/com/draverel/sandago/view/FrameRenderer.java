package com.draverel.sandago.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draverel.sandago.FrameBuffer;
import com.draverel.sandago.GameLoop;
import com.draverel.sandago.SandagoActivity;
import com.draverel.sandago.Stage;
import com.draverel.sandago.model.PooledGrain;
import com.draverel.sandago.model.levels.LevelView;
import com.draverel.sandago.particles.EmitterRegistry;
import com.draverel.sandago.particles.ParticleManager;
import com.draverel.sandago.particles.ScoreRenderer;
import com.draverel.sandago.particles.SpriteSystem;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game screen: draws the frames the render loop hands over and queues touches for the game
 * loop. Model space is 320 x 480 units, scaled to the view's width; the 162 x 162 grid, 2 units a
 * cell, lies under the 80-unit HUD.
 */
public final class FrameRenderer extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The frame being drawn; the HUD elements read it.
     */
    public static FrameBuffer frameBuffer;

    private static final int HUD_HEIGHT = 80;
    /**
     * The grid's side in model units: 162 cells of 2 units each, so 324.
     */
    private static final int GRID_SIZE = 162 * 2;

    private final SandagoActivity activity;
    private final float scale;
    private final float density;
    private final RectF gridRect;
    private final MapIndexer mapIndexer;
    private final ConcurrentLinkedQueue grainPool;
    private final Paint veilPaint;
    private final HudView hud;
    private final ScoreView scoreView;
    private final ScoreView remainingView;
    private final DashTrailView levelTrail;
    private final ScoreRenderer scoreRenderer;
    private GameLoop controller;
    private Stage stage;
    private LevelView levelView;
    private float zoom = 1f;
    private long lastFrameTime;

    /**
     * @param width the screen width in pixels, which sets the scale
     * @param height the screen height in pixels
     * @param gameType the game type; every type is drawn alike
     */
    public FrameRenderer(SandagoActivity activity, Stage stage, int width, int height, int gameType) {
        super(activity);
        this.activity = activity;
        // Pixels per model unit. A 640-pixel-wide screen gives 2.
        scale = width / 320f;
        density = activity.getResources().getDisplayMetrics().density;
        // At scale 2 the grid spans x 0 to 648 and y 160 to 808 in pixels.
        gridRect = new RectF(0, HUD_HEIGHT * scale, GRID_SIZE * scale, (HUD_HEIGHT + GRID_SIZE) * scale);
        mapIndexer = new MapIndexer();
        grainPool = new ConcurrentLinkedQueue();
        veilPaint = new Paint();
        veilPaint.setColor(Color.BLACK);

        hud = new HudView(activity, null);
        // The score and the points still to clear sit on both sides of the box the score tokens
        // fly to, and the level progress runs around that box.
        scoreView = new ScoreView(activity, new Point(40, 432), Paint.Align.RIGHT);
        remainingView = new ScoreView(activity, new Point(225, 432), Paint.Align.LEFT);
        scoreView.fadeIn();
        remainingView.fadeIn();
        levelTrail = new DashTrailView(new Rect(170, 420, 220, 470), activity, 0, 1, true, false);
        scoreRenderer = new ScoreRenderer(activity, new Rect(0, 0, 320, 480));
        loadLevelView(stage);

        getHolder().addCallback(this);
    }

    public final void setController(GameLoop controller) {
        this.controller = controller;
    }

    public final MapIndexer getMapIndexer() {
        return mapIndexer;
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Draws the frame on the surface, when the surface has a canvas to give.
     */
    public final void draw(FrameBuffer fb) {
        SurfaceHolder holder = getHolder();
        // lockCanvas returns null when there is no surface to draw on, and that frame is then
        // skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            try {
                drawFrame(canvas, fb);
            } finally {
                // Posting in finally unlocks the surface even if drawing throws. A canvas left
                // locked would hold back every later frame.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Draws one frame on the canvas: the sand and its sparks, the stage's view, the effects, the
     * stage-transition veil, then the HUD and the texts.
     */
    public final void drawFrame(Canvas canvas, FrameBuffer fb) {
        frameBuffer = fb;
        long now = SystemClock.elapsedRealtime();
        // Seconds since the last frame. The first frame has no previous time, so it assumes 0.04
        // s, one frame at 25 a second.
        float seconds = lastFrameTime == 0 ? 0.04f : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        // The stage's view is swapped only when the frame belongs to another stage. A frame with
        // no stage keeps the current view.
        if (fb.currentStage != null && fb.currentStage != stage) {
            loadLevelView(fb.currentStage);
        }

        canvas.save();
        // The zoom covers everything drawn up to the final restore, the HUD included.
        canvas.scale(zoom, zoom);
        canvas.drawColor(Color.BLACK);
        // Both bitmaps are stretched to the grid's rectangle, the second drawn over the first.
        canvas.drawBitmap(fb.mainBitmap, null, gridRect, null);
        canvas.drawBitmap(fb.thumbBitmap, null, gridRect, null);
        if (levelView != null) {
            levelView.draw(canvas, fb, scale);
        }
        // Sprites are placed in grid cells.
        canvas.save();
        canvas.translate(0, gridRect.top);
        // 2 * scale is the number of pixels per grid cell: 4 at scale 2.
        SpriteSystem.getInstance().updateAndDraw(canvas, seconds, 2 * scale);
        // This restore undoes only the translate; the zoom stays in force.
        canvas.restore();
        EmitterRegistry.getInstance().drawAll(canvas, seconds);
        // progress becomes the veil's alpha, from 0 to 255. At 0 the grid shows through; at 255 it
        // is hidden in black.
        veilPaint.setAlpha((int) fb.progress);
        canvas.drawRect(gridRect, veilPaint);

        hud.draw(canvas, seconds);
        // The values are set before each draw, so every view shows this frame's numbers.
        scoreView.setValue(fb.score);
        scoreView.draw(canvas, seconds);
        remainingView.setValue(fb.remaining);
        remainingView.draw(canvas, seconds);
        levelTrail.setLength(fb.blobsPerLevel);
        levelTrail.animateTo(fb.levelCount);
        levelTrail.draw(canvas, seconds);
        scoreRenderer.draw(canvas, seconds);
        ParticleManager.getInstance().draw(canvas, seconds);
        canvas.restore();
    }

    /**
     * Releases the old view before the new one is made. A stage with no view class leaves
     * levelView null, and drawFrame then skips it.
     */
    private void loadLevelView(Stage next) {
        if (levelView != null) {
            levelView.release();
            levelView = null;
        }
        stage = next;
        Class viewClass = next.getViewClass();
        if (viewClass != null) {
            try {
                // The view class needs an accessible no-argument constructor. Any reflective
                // failure is rethrown as IllegalStateException.
                levelView = (LevelView) viewClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + viewClass, e);
            }
            // The view is given the HUD height in pixels, 160 at scale 2.
            levelView.load(getContext(), (int) (HUD_HEIGHT * scale));
        }
    }

    /**
     * Hands the touch to the game loop, in pixels with the grid's offsets; a press also throws
     * glass where it lands.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Grains are recycled through grainPool. A new one, given the pool, is made only when the
        // pool is empty.
        PooledGrain grain = (PooledGrain) grainPool.poll();
        if (grain == null) {
            grain = new PooledGrain(grainPool);
        }
        int action = event.getActionMasked();
        grain.rawX = event.getX();
        grain.rawY = event.getY();
        // The offsets are in model units while rawX and rawY are pixels; scale lets the loop
        // convert between the two.
        grain.offsetX = 0;
        grain.offsetY = HUD_HEIGHT;
        grain.scale = scale;
        grain.action = action;
        grain.time = event.getEventTime();
        if (action == MotionEvent.ACTION_DOWN) {
            EmitterRegistry.getInstance().getEmitter("GLASS")
                    .emit((int) (event.getX() / density), (int) (event.getY() / density));
        }
        // setController must have been called before the first touch; with no controller this
        // throws a NullPointerException.
        controller.enqueueTap(grain);
        // Returning true claims the gesture, so the view also receives its moves and its release.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Rendering follows the surface: it resumes once there is a surface and pauses when the
        // surface goes.
        activity.resumeRendering();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.pauseRendering();
    }

    public final void release() {
        // The callback is removed first, so no surface event reaches the activity while the views
        // are being released.
        getHolder().removeCallback(this);
        if (levelView != null) {
            levelView.release();
            levelView = null;
        }
        hud.release();
        scoreView.release();
        remainingView.release();
        scoreRenderer.release();
    }
}
