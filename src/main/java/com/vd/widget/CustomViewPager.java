package com.vd.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean scanScrollEnabled = true;

	private ViewPager.OnPageChangeListener pageChangeListener;
	// Forwards page events to the outside listener only while scrolling is enabled
	private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {      
		@Override  
		public void onPageSelected(int value) {		
			if (scanScrollEnabled && pageChangeListener != null) {    
				pageChangeListener.onPageSelected(value);
			}
		}      
		@Override 
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {       
			if (scanScrollEnabled && pageChangeListener != null) {    
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}      
		@Override
		public void onPageScrollStateChanged(int value) {		
			if (scanScrollEnabled && pageChangeListener != null) {    
				pageChangeListener.onPageScrollStateChanged(value);
			}
		}
	};

	public CustomViewPager(Context context) {
		this(context, null);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(internalPageListener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return (this.scanScrollEnabled) ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (this.scanScrollEnabled) ? super.onTouchEvent(ev) : false;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (scanScrollEnabled) {
			super.scrollTo(x, y);
		}
	}

	// The listener is kept here and called through the internal one
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setScanScroll(boolean isScanScroll) {
		this.scanScrollEnabled = isScanScroll;
	}

}
