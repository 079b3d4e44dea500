package com.draverel.sandago;

import android.os.Debug;

/**
 * Frees views and asks for garbage collection, but recycles views only while the activity is not
 * resumed.
 */
final class GcTask implements Runnable
{
	final GarbageCollectingActivity activity;
	
	GcTask(GarbageCollectingActivity activity)
	{
		this.activity = activity;
	}
    
    @Override
    public final void run()
    {
        // Both heap size reads discard their results.
        Debug.getNativeHeapAllocatedSize();
        
        if(!activity.resumed)
        {
            GarbageCollectingActivity.recycleViewsOf(activity, activity.contentView);
            GarbageCollectingActivity.clearContentView(activity);
        }
        
        System.gc();
        
        Debug.getNativeHeapAllocatedSize();
    }
}
