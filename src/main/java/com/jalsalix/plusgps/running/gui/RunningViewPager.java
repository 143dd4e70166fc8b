/*
 * A ViewPager whose swiping can be switched off. While fixed is true, both touch handlers return
 * false, so the pager neither intercepts nor consumes touches and its children still receive them.
 */
package com.jalsalix.plusgps.running.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RunningViewPager extends ViewPager {

	private boolean fixed = false;
	
	public RunningViewPager(Context context, AttributeSet set) {
		super(context, set);
	}
	
	public RunningViewPager(Context context){
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!fixed)
			return super.onTouchEvent(ev);
		else
			return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!fixed)
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}

	/**
	 * This takes effect on the next touch event and does not block page changes made in code.
	 */
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
	
}
