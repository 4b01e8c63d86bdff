/*
 * Records where each touch goes down. Once a move is more horizontal than vertical, it asks the
 * parent not to intercept, so the parent list cannot take over a sideways swipe. ViewGroup clears
 * that request on the next down event.
 */
package com.zalvonex.doctor.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页广告ViewPager（位于ListView头部，横向滑动时不让父控件拦截）
 */
public class HpBannerViewPager extends ViewPager {

	private float mDownX, mDownY;

	public HpBannerViewPager(Context context) {
		super(context);
	}

	public HpBannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
