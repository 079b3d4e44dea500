/*
 * Base activity that records its content view and schedules a delayed GcTask whenever it pauses or
 * is destroyed; it also requests a collection on each resume. Every setContentView overload stores
 * the view in contentView. The package-level static helpers expose the private view recycling, and
 * a reset of contentView, to code outside the instance. The resumed flag follows onResume and
 * onPause.
 */
package com.draverel.sandago;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class GarbageCollectingActivity extends Activity{

	View contentView = null;
	boolean resumed = false;
	
	static void recycleViewsOf(GarbageCollectingActivity activity, View view){
		activity.recycleViews(view);
	}
	
	static View clearContentView(GarbageCollectingActivity activity){
		activity.contentView = null;
		// Clears the recorded view and always returns null.
		return null;
	}
	
	@Override
	protected void onResume() {
		// System.gc is only a hint to the VM; it does not guarantee a collection.
		System.gc();
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		clearViews();

	}
	
	@Override
	public void setContentView(int layoutResId) {
		final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent gives a bare root view; it is then passed through
        // setContentView(View) so that contentView is recorded.
        final ViewGroup theParent = (ViewGroup)inflater.inflate(layoutResId, null);
        setContentView(theParent);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentView = view;		
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view,params);
		contentView = view;		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearViews();
	}
	
	/**
	 * True only when the FLAG_DEBUGGABLE bit is set in the app's flags; a failed lookup of the
	 * app's own package counts as not debuggable.
	 */
	protected final boolean isDebuggable(){		
		try {
			ApplicationInfo mApplicationInfo = getPackageManager().getApplicationInfo(getPackageName(),0);
			return (ApplicationInfo.FLAG_DEBUGGABLE == ( mApplicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}			
	}

	private void clearViews(){
		final GcTask task = new GcTask(this);
		final Handler h = new Handler();
		// The task runs one second later on the thread that created this handler, and each call
		// posts a new task.
		h.postDelayed(task, 1000);
	}
	
	/**
	 * Recycling is depth-first, with children handled before their parent. A view that is not a
	 * ViewGroup throws ClassCastException, and the empty catch treats that as having no children;
	 * the ImageView step relies on the same pattern.
	 */
	private void recycleViews(View view){
		if(view != null){
			try{
				final ViewGroup vg = (ViewGroup)view;
				final int c = vg.getChildCount();
				for(int i = 0; i < c; ++i){
					recycleViews(vg.getChildAt(i));				
				}
			}catch(Exception e){}	
			
			
			try{
				recycleDrawable(view.getBackground());
				view.setBackgroundDrawable(null);
			}catch(Exception e){}
			
			try{
				ImageView v = (ImageView)view;
				recycleDrawable(v.getDrawable());
				recycleDrawable(v.getBackground());
				v.setImageDrawable(null);
				v.setBackgroundDrawable(null);
			}catch(Exception e){}
		}
	}
	
	/**
	 * Clearing the callback removes the drawable's reference back to its view.
	 */
	private static void recycleDrawable(Drawable drawable){
		if(drawable != null){
			drawable.setCallback(null);
		}
	}
	
}
