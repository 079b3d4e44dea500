package com.draverel.sandago;

import android.os.SystemClock;

import com.draverel.sandago.particles.ParticleManager;
import com.draverel.sandago.view.FrameRenderer;

/**
 * Thread hosting draw loop.
 */
public final class RenderLoop implements Runnable
{
	/**
	 * Render thread: draws at most one frame every 40 ms, and only when the game loop has handed
	 * over a frame with a newer tick.
	 */
	private FrameRenderer renderer;
	private Thread thread;
	private FrameBuffer frontFrame;
	private FrameBuffer backFrame;

	/**
	 * -1 lets the first frame, with tick 0 or more, be drawn.
	 */
	private int lastTickedValue = -1;

	private Object lock;
	private boolean stopped;
	private boolean paused;
	private boolean resumeRequested;

	private boolean frameRequested;
	private long lastFrameTime;
	private int totalTime;
	private int frameDelay;

	private int frameCount;
	private int minFrameTime;
	private int maxFrameTime;
	private boolean ready;
    
    /**
     * Creates the render loop.
     * @param renderer The renderer it uses
     */
    public RenderLoop(FrameRenderer renderer)
    {
    	lock = new Object();
    	stopped = false;
    	// Starts paused until resume() is called.
    	paused = true;
    	resumeRequested = false;
    	totalTime = 0;
    	frameCount = 0;
    	minFrameTime = Integer.MAX_VALUE;
    	maxFrameTime = 0;
    	this.renderer = renderer;
    	thread = new Thread(this);
    }

    /**
     * Starts the loop thread
     */
    public final void start()
    {
        thread.start();
    }

    @Override
    public final void run()
    {
        lastFrameTime = SystemClock.elapsedRealtime();
        long sleepTime = 0L;
        
        while(!stopped)
        {
            synchronized(lock)
            {
                // Waits until a frame is requested, the loop is not paused, the front frame has a
                // newer tick and ticking is enabled.
                if(!frameRequested || paused || frontFrame.tick <= lastTickedValue || !ready)
                {
                    // Wait
                    while(!stopped && (!frameRequested || paused || frontFrame.tick <= lastTickedValue || !ready))
                    {
                        try
                        {
                            lock.wait();
                            if(stopped)
                            {
                                break;
                            }

                            /**
                             * Since this wait could take a while, restart the 40ms frame timing
                             */
                            lastFrameTime = SystemClock.elapsedRealtime();
                        }
                        catch(InterruptedException e)
                        {
                            //Ignore
                        }
                    }
                    
                }
            }
            
            if(stopped)
            {
                break;
            }
            
            // The resume request turns back into a pause, so at most one frame is drawn for it.
            if(resumeRequested)
            {
                paused = true;
                resumeRequested = false;
            }
            
            // Locks on this object, not on lock, so the swap and draw do not block swapBuffer's
            // notify; swapBuffer swaps under this object too.
            synchronized(this)
            {
            	// Swap buffers for lightweight synchronization
                FrameBuffer temp = backFrame;
                backFrame = frontFrame;
                frontFrame = temp;
                
                /**************************************************
                 * Draw scene
                 **************************************************/
                frameCount++;
				long start = SystemClock.elapsedRealtime();

				// Draws the buffer just taken from the front.
				renderer.draw(backFrame);

                long renderTime = SystemClock.elapsedRealtime() - start;
                totalTime += renderTime;
                if (renderTime > maxFrameTime)
                {
                	maxFrameTime = (int)renderTime;
                }
                if (renderTime < minFrameTime)
                {
                	minFrameTime = (int)renderTime;
                }
                
                // Add some info for debugging at will
                backFrame.frameCount = frameCount;
                backFrame.totalTime = totalTime;
                backFrame.minTime = minFrameTime;
                backFrame.maxTime = maxFrameTime;
                
                // Remembers the drawn tick so the same frame is not drawn twice.
                lastTickedValue = backFrame.tick;
                frameRequested = false;
            }

            /**
             * This is added to the last frame time so it enforces 40ms render freeze
             * since it doesn't depend on the work time
             */
            lastFrameTime += 40L;
            sleepTime = lastFrameTime - SystemClock.elapsedRealtime();
            // The overrun past 40 ms; for example, a 10 ms sleep gives a delay of 30.
            frameDelay = (int)(40L - sleepTime);
            if(sleepTime >= 0L)
            {
                try
                {
                    Thread.sleep(sleepTime);
                }
                catch(InterruptedException ex)
                {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Swaps the front and back buffer
     * @param buffer The newer front buffer
     * @return The new back buffer
     */
    public final synchronized FrameBuffer swapBuffer(FrameBuffer buffer)
    {
    	// This is not used for lightweight synchronization, but so the game can work with a fresher buffer
        FrameBuffer temp = frontFrame;
        // Under this object, as the render thread's swap and draw, so the game never gets back the
        // buffer being drawn and no handed-over buffer is lost.
        frontFrame = buffer;
        synchronized(lock)
        {
    		frameRequested = true;
        	lock.notify();
        }
        return temp;
    }
    
    /**
     * No frame is drawn while ticking is disabled.
     */
    public final void enableTicking()
    {
        synchronized(lock)
        {
        	ready = true;
        }
    }

    public final void disableTicking() 
    {
        synchronized(lock)
        {
        	ready = false;
        }
    }
    
    /**
     * Pauses the loop, this doesn't ensure an immediate pause
     * but only ensures this doesn't render anymore frames
     * until the loop is resumed
     * @param silent true to pause without showing the "Paused" text, false otherwise
     */
    public final void pause(boolean silent)
    {
        // Not under the lock; the render thread sees it when it next checks its wait condition.
        paused = true;
        if(!silent)
        {
            ParticleManager.getInstance().spawnText("Paused");
        }
    }
    
    /**
     * Starts the loop, games are synchronized with this
     */
    public final void resume() 
    {
        synchronized(lock)
        {
        	paused = false;
        	// Wakes the render thread so it checks its wait condition again.
        	lock.notify();
            ParticleManager.getInstance().spawnText("GO!");
        }
    }

    /**
     * Pass the new back buffer, not for lightweight synchronization but for this class
     * to work with a buffer provided by the game loop as well.
     * @param backFrame The back buffer
     * @param frontFrame The front buffer
     */
	public final void setBuffers(FrameBuffer backFrame, FrameBuffer frontFrame)
    {
        this.backFrame  = backFrame;
        this.frontFrame = frontFrame;
    }

    /**
     * Stops the loop
     */
    public final void stop()
    {
    	stopped = true;
    	
    	synchronized(lock)
    	{
    		lock.notify();
    	}
    	
    	// Waits for the render thread to finish its frame and leave run() before the references
    	// are cleared.
    	try
    	{
    		thread.join();
    	}
    	catch(InterruptedException e)
    	{
    		// ignore
    	}
    	thread = null;
    	renderer = null;
    	frontFrame = null;
    	backFrame = null;
    }

    /**
     * Sets the zoom so the renderer can take it into account
     * @param zoom The zoom desired
     */
    public final void setZoom(float zoom) 
    {
        synchronized(lock)
        {
            // Under lock so the zoom is not changed during the wait-condition check.
            renderer.setZoom(zoom);
        }
    }
}
