/*
 * Hosts two fragment pages in a ViewPager, with two text labels acting as tab headers above them.
 * A label tap moves the pager, and a swipe triggers onPageSelected. Both paths leave the label of
 * the current page in the bottom_buttonselect color and the other label in the back color.
 * initTitle and initView both look up views in the mybingren layout, so they must run after
 * setContentView.
 */
package com.zalvonex.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.MyBingRenAdapter;
import com.zalvonex.doctor.fragment.MyFragments_tab1;
import com.zalvonex.doctor.fragment.MyFragments_tab2;

import java.util.ArrayList;

/**
 * 我的患者
 */
public class MyBingRenActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView tv1, tv2;

	private ArrayList<Fragment> list;

	private MyBingRenAdapter adapter;

	private ViewPager vp_viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybingren);
		initTitle();
		initView();
	}

	private void initView() {
		list = new ArrayList<Fragment>();
		vp_viewpager = (ViewPager) findViewById(R.id.mybingren_vp);

		tv1 = (TextView) findViewById(R.id.mybingren_tv1);
		tv2 = (TextView) findViewById(R.id.myhuanzhe_tv2);

		// The click listener is only attached below, so this call does not reach onClick; the
		// initial highlight comes from the explicit color on the next line.
		tv1.performClick();
		tv1.setTextColor(getResources().getColor(R.color.bottom_buttonselect));

		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);

		// Insertion order fixes the page indexes: MyFragments_tab1 is page 0, matched to tv1, and
		// MyFragments_tab2 is page 1, matched to tv2.
		list.add(new MyFragments_tab1());
		list.add(new MyFragments_tab2());

		adapter = new MyBingRenAdapter(getSupportFragmentManager(), list);

		vp_viewpager.setAdapter(adapter);
		vp_viewpager.setCurrentItem(0);

		vp_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 can arrive with the two-item list; any other value leaves
				// the colors unchanged.
				switch (position) {
				case 0:
					tv1.setTextColor(getResources().getColor(
							R.color.bottom_buttonselect));
					tv2.setTextColor(getResources()
							.getColor(R.color.back));
					break;
				case 1:
					tv1.setTextColor(getResources()
							.getColor(R.color.back));
					tv2.setTextColor(getResources().getColor(
							R.color.bottom_buttonselect));
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_person_tv)).setText("我的病人");

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Label ids map to the same page indexes as the list order. Changing the page also fires
		// onPageSelected, which sets the same two colors again.
		switch (v.getId()) {
		case R.id.mybingren_tv1:
			vp_viewpager.setCurrentItem(0);
			tv1.setTextColor(getResources().getColor(
					R.color.bottom_buttonselect));
			tv2.setTextColor(getResources().getColor(
					R.color.back));
			break;
		case R.id.myhuanzhe_tv2:
			vp_viewpager.setCurrentItem(1);
			tv1.setTextColor(getResources().getColor(
					R.color.back));
			tv2.setTextColor(getResources().getColor(
					R.color.bottom_buttonselect));
			break;
		default:
			break;
		}
	}
}
