/*
 * Runs the game logic on its own thread at a fixed 20 ms tick. Each tick drains the queued touch
 * events, calls the StageModel update and hands the filled FrameBuffer to RenderLoop in exchange
 * for another one. Three buffers are created when the thread starts: two go to the render loop and
 * the third is written first. The loop starts paused and does nothing until resume() is called.
 * Touch-downs drop sand at the touched grid cell, optionally only on a second tap of the same sand
 * type within one second, and optionally searching cells three away. Horizontal drags nudge the
 * pourer. pauseLock is held for the pause wait, the whole tick, resume() and reset(), so
 * preference reads and model rewinds never interleave with a tick; stop() ends the thread and then
 * recycles every buffer.
 */
package com.draverel.sandago;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.draverel.sandago.model.PooledGrain;
import com.draverel.sandago.model.StageModel;
import com.draverel.sandago.view.MapIndexer;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Thread hosting the game logic.
 *
 */
public final class GameLoop implements Runnable
{
    private StageModel model;
	private Context context;
	private FrameBuffer frontBuffer;
    private FrameBuffer backBuffer;
    private FrameBuffer spareBuffer;
	private Thread thread;
    /**
     * Serializes enqueueTap callers; the loop thread takes from the queue without it and relies on
     * ArrayBlockingQueue's own locking.
     */
    private Object queueLock = new Object();
    private boolean stopped;
    private boolean paused;
    private boolean doubleTapEnabled;
    private boolean searchRangeEnabled;
    /**
     * Sand type of a first tap that is waiting for a matching second tap in double-tap mode, 0
     * when none; pendingTapTime holds that tap's event time in ms.
     */
    private int pendingTapType;
    private long pendingTapTime;
    private ArrayBlockingQueue tapQueue;
    private float lastTouchX;
    /**
     * True once a move event has recorded lastTouchX; cleared on down and up, so the first move of
     * a drag only sets the reference point.
     */
    private boolean hasLastTouch;
    private Object pauseLock;
    /**
     * Buffer the model writes during the current tick; replaced each tick by whatever swapBuffer
     * returns.
     */
    FrameBuffer buffer;
    private float touchX;
    private float touchY;
    /**
     * Target elapsedRealtime of the current tick. It advances by 20 each tick rather than
     * resetting to now, so a late tick is made up by shorter sleeps.
     */
    private long lastTickTime;
    /**
     * Must be set before the first touch-down is handled, because it converts model coordinates to
     * grid columns and rows with no null check.
     */
    private MapIndexer mapIndexer;
	private final RenderLoop renderLoop;
    
    /**
     * Creates a game loop.
     * @param model The model
     * @param renderLoop The render loop receiving the frame buffers
     * @param context The context
     */
    public GameLoop(StageModel model, RenderLoop renderLoop, Context context)
    {
        stopped = false;
    	// Starting paused makes run() block in its wait until resume() is called.
    	paused = true;
    	doubleTapEnabled = false;
    	searchRangeEnabled = false;
    	pauseLock = new Object();
    	this.model   = model;
    	this.renderLoop = renderLoop;
    	this.context = context;
    	thread = new Thread(this);
    	tapQueue = new ArrayBlockingQueue(30);
    }
    
    public final void setMapIndexer(MapIndexer mapIndexer)
    {
    	this.mapIndexer = mapIndexer;
    }
    
    /**
     * Starts the loop
     */
    public final void start()
    {
        thread.start();
    }
    
    @Override
    public final void run()
    {
        frontBuffer = new FrameBuffer();
        backBuffer  = new FrameBuffer();
        // setBuffers takes the back frame first, so frontBuffer here becomes RenderLoop's
        // backFrame and backBuffer its frontFrame.
        renderLoop.setBuffers(frontBuffer, backBuffer);
        spareBuffer = new FrameBuffer();
        buffer = spareBuffer;
        lastTickTime = SystemClock.elapsedRealtime();
        long sleepTime = 0L;
        
        while(!stopped)
        {
            /**************************************************
             * Paused?
             **************************************************/
            synchronized(pauseLock)
            {
                if(paused)
                {
                    // Wait; a stop() that came before this lock was taken is not waited out
                    while(paused && !stopped)
                    {
                        try
                        {
                            pauseLock.wait();
                            if (stopped)
                            {
                                break;
                            }
                            // Restarts the tick clock after a wait, so the time spent paused is
                            // not made up by a burst of back-to-back ticks.
                            lastTickTime = SystemClock.elapsedRealtime();
                        }
                        catch(InterruptedException e)
                        {
                            // ignore
                        }
                    }
                }
            }
            
            // Leaves before touching the model or the buffers when stop() arrives before or during
            // the wait.
            if (stopped)
            {
                break;
            }

            /* Start game logic phase
             * 
             * Synchronized with resume() and reset()
             */
            
            synchronized(pauseLock)
            {
            	// Set the current frame buffer to the model
                StageModel.renderState = buffer;
                
                // Handles every queued event before the update, unless a pause or stop is seen
                // mid-drain; the events not yet taken then stay queued.
                while(!tapQueue.isEmpty())
                {
                    try
                    {
                        if(stopped || paused)
                        {
                            break;
                        }
                        
                        // Handle touches
                        PooledGrain grain = (PooledGrain)tapQueue.take();
                        // Maps raw screen coordinates to model space. x subtracts its offset
                        // before scaling and y after, so offsetY is in model units: rawX 200,
                        // offsetX 20, scale 2 gives x 90; rawY 200, scale 2, offsetY 10 gives y
                        // 90.
                        grain.x = (grain.rawX - grain.offsetX) / grain.scale;
                        grain.y = grain.rawY / grain.scale - grain.offsetY;
                        
                        if(grain.action == MotionEvent.ACTION_DOWN)
                        {
                            touchX = grain.x;
                            touchY = grain.y;
                            hasLastTouch = false;
                            int cellX = mapIndexer.toColumn(grain.x);
                            int cellY = mapIndexer.toRow(grain.y);
                            if(doubleTapEnabled)
                            {
                                int cellValue = model.getSandGridModel().getSandType(cellX, cellY);
                                // With search range on, an empty cell (type 0 or less) falls back
                                // to the cells at cellY+3, cellX+3, cellX-3 and cellY-3 in that
                                // order, stopping at the first positive type.
                                if(searchRangeEnabled && cellValue <= 0)
                                {
                                    cellValue = model.getSandGridModel().getSandType(cellX, cellY + 3);
                                    if(cellValue <= 0)
                                    {
                                        cellValue = model.getSandGridModel().getSandType(cellX + 3, cellY);
                                        if(cellValue <= 0)
                                        {
                                            cellValue = model.getSandGridModel().getSandType(cellX - 3, cellY);
                                            if(cellValue <= 0)
                                            {
                                                cellValue = model.getSandGridModel().getSandType(cellX, cellY - 3);
                                            }
                                        }
                                    }
                                }
                                
                                // Within 1000 ms of a pending tap, the same type drops sand and
                                // clears the pending state, while a different value, even 0 or
                                // less, replaces it. Example: type 2 at 5000 then type 2 at 5600
                                // drops; a tap at 6200 instead becomes a new first tap.
                                if(pendingTapType > 0 && grain.time - pendingTapTime < 1000L)
                                {
                                    if(cellValue == pendingTapType)
                                    {
                                        tryTap(cellX, cellY);
                                        pendingTapType = 0;
                                    }
                                    else
                                    {
                                        pendingTapType = cellValue;
                                        pendingTapTime = grain.time;
                                    }
                                }
                                else
                                if(cellValue > 0)
                                {
                                    pendingTapType = cellValue;
                                    pendingTapTime = grain.time;
                                }
                            }
                            else
                            {
                                // Without double tap, each touch-down tries a drop at once.
                                tryTap(cellX, cellY);
                            }
                        }
                        else
                        if(grain.action == MotionEvent.ACTION_MOVE)
                        {
                            // Only horizontal movement counts. The delta since the previous move
                            // is clamped to ±20 and divided by 150, so a 35 px move nudges by
                            // 20/150 ≈ 0.133 and a −5 px move by about −0.033.
                            if(hasLastTouch)
                            {
                                float f = grain.x - lastTouchX;
                                if(f > 20F)
                                {
                                    f = 20F;
                                }
                                else
                                if(f < -20F)
                                {
                                    f = -20F;
                                }
                                f /= 150F;
                                model.getPourer().nudge(f);
                            }
                            lastTouchX = grain.x;
                            hasLastTouch = true;
                        }
                        else
                        if(grain.action == MotionEvent.ACTION_UP)
                        {
                            hasLastTouch = false;
                        }
                        // Returns each taken event to its pool once it has been handled.
                        grain.recycle();
                    }
                    catch(InterruptedException e)
                    {
                        // ignore
                    }
                }
                
                // Update game logic
                model.update();
                
                // Give the current frame buffer to the render loop, and get a new one to work with
                buffer = renderLoop.swapBuffer(StageModel.renderState);
                
                // Keep a 20ms tick
                lastTickTime = lastTickTime + 20L;
                // Negative when the tick overran its budget; the sleep is then skipped so the loop
                // catches up. Example: with the old target 1000 and the tick ending at 1005, the
                // new target 1020 gives a 15 ms sleep.
                sleepTime = lastTickTime - SystemClock.elapsedRealtime();
            }
            
            /* End game logic phase */
            
            if(sleepTime >= 0L)
            {
                // Sleeps outside pauseLock, so resume(), reset() and stop() can take the lock
                // while the loop waits.
                try
                {
                    Thread.sleep(sleepTime);
                }
                catch(InterruptedException e)
                {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Pauses the loop
     */
    public final void pause()
    {
        // Sets only the flag, without the lock; the loop sees it at its next iteration or between
        // queued touches.
        paused = true;
    }

    /**
     * Resumes the loop
     */
    public final void resume()
    {
    	// Clears the pause and wakes the waiting loop thread. It also rereads both tap
    	// preferences, which default to false; holding the lock means a running tick never sees
    	// them change halfway.
    	synchronized(pauseLock)
    	{
    		paused = false;
    		pauseLock.notify();
    		
    	    // Skipped once stop() has cleared the context.
    	    if(context != null)
    	    {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                doubleTapEnabled = sharedpreferences.getBoolean("enableDoubleTap", false);
                searchRangeEnabled = sharedpreferences.getBoolean("enableSearchRange", false);
    	    }
    	}
	}
    
    /**
     * Stops the loop
     */
    public final void stop()
    {
    	// Set before the notify, so the woken loop thread sees it and leaves run().
    	stopped = true;
    	synchronized(pauseLock)
    	{
            pauseLock.notify();
    	}
        
        // Waits for the loop thread to leave run(), which creates the buffers first, so that
        // none of what it uses is recycled or cleared under it.
        try
        {
            thread.join();
        }
        catch(InterruptedException e)
        {
            // ignore
        }
        // Recycles every buffer's bitmaps and then drops all references; after stop() the thread,
        // model and buffers are null, so this object is finished.
        frontBuffer.mainBitmap.recycle();
        backBuffer.mainBitmap.recycle();
        spareBuffer.mainBitmap.recycle();

        frontBuffer.smallBitmap.recycle();
        backBuffer.smallBitmap.recycle();
        spareBuffer.smallBitmap.recycle();

        frontBuffer.thumbBitmap.recycle();
        backBuffer.thumbBitmap.recycle();
        spareBuffer.thumbBitmap.recycle();

        frontBuffer.canvas = null;
        backBuffer.canvas = null;
        spareBuffer.canvas = null;
        frontBuffer.thumbBitmap = null;
        backBuffer.thumbBitmap = null;
        spareBuffer.thumbBitmap = null;
        frontBuffer.mainBitmap = null;
        backBuffer.mainBitmap = null;
        spareBuffer.mainBitmap = null;
        frontBuffer.smallBitmap = null;
        backBuffer.smallBitmap = null;
        spareBuffer.smallBitmap = null;
        frontBuffer = null;
        backBuffer = null;
        spareBuffer = null;
        buffer = null;

        tapQueue.clear();
        model = null;
        mapIndexer = null;
    	context = null;
    	thread = null;
    }
    
    /**
     * Puts a pooled grain in the tap queue
     * @param grain The grain
     */
    public final void enqueueTap(PooledGrain grain)
    {
        // If 30 events are already waiting, offer() returns false and this event is not queued.
        synchronized(queueLock)
        {
            tapQueue.offer(grain);
        }
    }
    
    /**
     * Requests a drop at the cell. With search range on and nothing dropped there, tries cellY+3,
     * cellX+3, cellX-3, then cellY-3, stopping at the first success.
     */
    private void tryTap(int cellX, int cellY)
    {
        boolean removed = model.getSandGridModel().requestDrop(cellX, cellY);
        
        if(!searchRangeEnabled)
        {
            return;
        }
        
        // Search the neighbouring cells until one of them is hit
        if(!removed && !model.getSandGridModel().requestDrop(cellX, cellY + 3)) 
        {
            if(!model.getSandGridModel().requestDrop(cellX + 3, cellY)) 
            {
                if(!model.getSandGridModel().requestDrop(cellX - 3, cellY)) 
                {
                    model.getSandGridModel().requestDrop(cellX, cellY - 3);
                }
            }
        }
    }

	/**
	 * Returns the requested pause state; the loop may still be finishing the current tick.
	 */
	public final boolean isPaused()
	{
		return paused;
	}

    /**
     * Rewinds the model under pauseLock, so it never runs in the middle of a tick's touch handling
     * or update.
     */
    public final void reset()
    {
    	synchronized(pauseLock)
    	{
            model.rewind();
    	}
    }
}
