/*
 * When the activity is not resumed, recycles its content view's views and clears its content view;
 * in either case it then requests garbage collection.
 */
package com.draverel.sandago;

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
        if(!activity.resumed)
        {
            GarbageCollectingActivity.recycleViewsOf(activity, activity.contentView);
            GarbageCollectingActivity.clearContentView(activity);
        }
        
        System.gc();
    }
}
