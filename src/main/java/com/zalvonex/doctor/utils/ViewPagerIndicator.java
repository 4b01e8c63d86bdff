/*
 * Builds a row of equal-width text tabs from department entries and keeps them in step with a
 * ViewPager: a tapped tab selects its page, and a newly selected page recolors its tab.
 * setTabItemTitles should run before setViewPager, because highlight recolors only the children
 * that already exist and casts each of them to TextView.
 */
package com.zalvonex.doctor.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.beans.KeShiId;

import java.util.List;

/**
 * 科室标签栏，与ViewPager联动
 */
public class ViewPagerIndicator extends LinearLayout {

	/**
	 * Null until setViewPager is called, so a tab tapped before then does nothing.
	 */
	private ViewPager mViewPager;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabItemTitles(List<KeShiId> titles) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(titles.get(i).getDeptName());
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(15);
			tv.setTextColor(getResources().getColor(R.color.black));
			// Copied into a final local so each listener keeps its own index, and tab i always
			// selects page i.
			final int pos = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) mViewPager.setCurrentItem(pos);
				}
			});
			// A width of 0 with weight 1 splits the row evenly; for example, four tabs each take a
			// quarter of it.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setViewPager(ViewPager viewPager, int pos) {
		mViewPager = viewPager;
		// A pager holds a single listener set this way, so any listener set on it before is
		// replaced.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highlight(position);
			}
		});
		viewPager.setCurrentItem(pos);
		// Called directly because setCurrentItem to the page already shown does not report a
		// selection, which would leave no tab highlighted.
		highlight(pos);
	}

	private void highlight(int pos) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(
					i == pos ? R.color.bottom_buttonselect : R.color.black));
		}
	}
}
