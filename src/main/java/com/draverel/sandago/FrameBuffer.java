/*
 * Holds one frame's drawing resources and game state, passed between GameLoop, which fills it, and
 * RenderLoop, which draws it; GameLoop creates three of them and cycles them through swaps. The
 * instance initializer allocates three ARGB_8888 bitmaps of 40, 162 and 81 pixels square and a
 * canvas that draws into the 162-pixel one. It also sizes the pour arrays to 10 entries and the
 * point arrays to 20, so pourCount and pointCount must stay within those lengths.
 */
package com.draverel.sandago;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/***------------------------------------------------------
 * Model status for renderers
 *-------------------------------------------------------*/

public final class FrameBuffer 
{
    // Drawing resources
    public Canvas canvas;

    public Bitmap smallBitmap;
    public Bitmap mainBitmap;
    public Bitmap thumbBitmap;

    public int[] pourTimer;
    public int[] pourAmount;
    public int[] pourColor;
    public int pourCount;
    
    public float progress;
    public float pourerPosition;

    public int flags;
    public int[] pointPower;
    public int[] pointUnit;
    public float[] pointX;
    public float[] pointY;
    public float[] levelState;
    public int pointCount;

    // Game state for the HUD
    public int levelCount;
    public int level;
    public int blobsPerLevel;
    public int score;
    public int remaining;

    public int auxA;
    public int auxB;
    public int auxC;
    public int auxD;
    public int auxE;
    public int auxF;
    /**
     * RenderLoop draws a front frame only when its tick is greater than the tick it last drew, so
     * the writer must advance this for a new frame to appear.
     */
    public int tick;
    public int pressed;
    public int mode;
    public int lastX;
    public int lastY;
    public int frameNo;

    public float zoom;
    public int counter;

    // Timing statistics written by the render loop
    public int frameCount;
    /**
     * Running sum of RenderLoop's draw durations in milliseconds since it was created; minTime and
     * maxTime hold the smallest and largest single draw.
     */
    public int totalTime;
    public int minTime;
    public int maxTime;

    // Timing statistics written by the model
    public int totalFrameTime;
    public int maxFrameTime;
    public int minFrameTime;

    public int index;
    public boolean dirty;
    public boolean visible;

    public Stage currentStage;

    {
        // Resources
        smallBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        mainBitmap  = Bitmap.createBitmap(162, 162, Bitmap.Config.ARGB_8888);
        thumbBitmap = Bitmap.createBitmap(81, 81, Bitmap.Config.ARGB_8888);
        canvas      = new Canvas(mainBitmap);
        
        // Fixed sizes: 10 pour entries and 20 point entries per frame.
        pourTimer  = new int[10];
        pourAmount = new int[10];
        pourColor  = new int[10];
       
        pointPower = new int[20];
        pointUnit  = new int[20];
        pointX     = new float[20];
        pointY     = new float[20];
        levelState = new float[20];
    }
}
