/*
 * A ViewPager whose paging can be switched off at run time. While scrollEnabled is false, touch
 * handling, scrollTo and page-change callbacks are all swallowed. A caller's listener is stored
 * and reached only through an internal listener, which is registered with the superclass at
 * construction.
 */
package com.vd.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	/**
	 * Starts true, so a new pager pages normally until setScrollEnabled(false) is called.
	 */
	private boolean scrollEnabled = true;

	private ViewPager.OnPageChangeListener pageChangeListener;
	// Forwards page events to the outside listener only while scrolling is enabled
	private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {      
		@Override  
		public void onPageSelected(int value) {		
			if (scrollEnabled && pageChangeListener != null) {    
				pageChangeListener.onPageSelected(value);
			}
		}      
		@Override 
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {       
			if (scrollEnabled && pageChangeListener != null) {    
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}      
		@Override
		public void onPageScrollStateChanged(int value) {		
			if (scrollEnabled && pageChangeListener != null) {    
				pageChangeListener.onPageScrollStateChanged(value);
			}
		}
	};

	public CustomViewPager(Context context) {
		this(context, null);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered through super so the override below does not store the internal listener as
		// the outside one; without this line no outside listener would ever be called.
		super.setOnPageChangeListener(internalPageListener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false when disabled leaves swipes to child views instead of the pager taking
		// them.
		return (this.scrollEnabled) ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (this.scrollEnabled) ? super.onTouchEvent(ev) : false;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Disabled paging also blocks programmatic scrolls, so the pager keeps its current offset.
		if (scrollEnabled) {
			super.scrollTo(x, y);
		}
	}

	// The listener is kept here and called through the internal one
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Replaces any earlier listener; passing null stops all forwarding.
		this.pageChangeListener = listener;
	}

	public void setScrollEnabled(boolean enabled) {
		this.scrollEnabled = enabled;
	}

}
