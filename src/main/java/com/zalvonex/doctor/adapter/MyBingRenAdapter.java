/*
 * Pages over a caller-supplied fragment list. Page i is list element i and the page count is the
 * list size, so tab order follows list order.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two tab fragments of 我的病人.
 */
public class MyBingRenAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public MyBingRenAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
