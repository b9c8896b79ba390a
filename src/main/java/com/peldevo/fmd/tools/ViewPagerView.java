/*
 * Extends ViewPager so that an outside listener can veto touch interception. When the listener
 * returns true for an event, the pager does not take it, so child views keep the gesture.
 * Otherwise the default paging behaviour applies.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerView extends ViewPager {

	private OnInterceptTouchListener onInterceptTouchListener;

	public interface OnInterceptTouchListener {
		boolean onIntercep(MotionEvent event);
	}

	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With no listener set, the pager acts like a plain ViewPager.
		if (null != onInterceptTouchListener) {
			if(onInterceptTouchListener.onIntercep(event)) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Passing null restores the default interception.
	 */
	public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}
}
