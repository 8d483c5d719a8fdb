/*
 * ViewPager whose swiping can be switched off with setNoScroll(true). Both touch handlers then
 * return false, so the pager neither intercepts nor consumes touches and they reach other views,
 * while setCurrentItem() can still change pages from code.
 */
package com.cyleto.textfan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * customviewpager
 * 
 */
public class CustomViewPager extends ViewPager {

	/**
	 * False by default, so the pager swipes normally until a caller turns scrolling off.
	 */
	private boolean noScroll = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (noScroll) {
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

}
