/*
 * Shows a titled screen whose three tab TextViews switch a ViewPager among three fragments, and
 * logs a count carried by a broadcast while the screen exists. onCreate builds the pager first,
 * then the title bar, then registers the receiver that onDestroy unregisters. Tab taps and page
 * swipes both end in the same highlight scheme: the chosen tab gets its own text color on
 * touming_gray, and the other two get Nochoose_black on white. The fragment list is built once and
 * handed to the pager adapter, which serves pages straight from it by index.
 */
package com.zalvonex.doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.fragment.CurrFragment;
import com.zalvonex.doctor.fragment.FinishFragment;
import com.zalvonex.doctor.fragment.YetFragment;
import com.zalvonex.doctor.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservationActivity extends FragmentActivity implements View.OnClickListener{
	private TextView textView1, textView2, textView3;
	private ViewPager mViewPager;
	/**
	 * Same list instance the adapter reads, so entries 0, 1 and 2 here are pages 0, 1 and 2;
	 * adding or reordering entries changes which tab maps to which fragment.
	 */
	public List<Fragment> listfg;

	/**
	 * Held in a field so the very object registered in onCreate is the one removed in onDestroy.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Must equal the action added in registerRecv; broadcasts with any other action are
			// ignored.
			if(intent.getAction().equals("current.action")){
				// A missing extra gives null, which the string concatenation below prints as
				// "null".
				String currentcount = intent.getStringExtra("currentcount");
				
				LogUtil.logD("ListViewFragmentFinished : "+currentcount);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_layout);
		initViewPager();
		initTitle();
		// Paired with unregisterRecv in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two must stay together.
		registerRecv();
	}

	private void registerRecv(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("current.action");
		registerReceiver(receiver, filter);
	}
	
	private void unregisterRecv(){
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRecv();
	}
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("预约");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		// The back arrow only finishes the activity; the receiver is released afterwards in
		// onDestroy.
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReservationActivity.this.finish();
			}
		});
	}

	private void initViewPager() {
		listfg = new ArrayList<Fragment>();
		mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);

		textView1 = (TextView) findViewById(R.id.curr_text1);
		textView2 = (TextView) findViewById(R.id.finish_text2);
		textView3 = (TextView) findViewById(R.id.dayren_text3);

		textView1.performClick();
		// The pager is set to page 0 before the page listener exists, so onPageSelected does not
		// run for the first page; the first tab's selected colors are applied here by hand
		// instead.
		textView1.setTextColor(getResources().getColor(
				R.color.bottom_buttonselect));
		textView1.setBackgroundColor(getResources().getColor(
				R.color.touming_gray));
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);

		// The order fixes the tab mapping: CurrFragment is page 0 (curr_text1), FinishFragment is
		// page 1 (finish_text2), and YetFragment is page 2 (dayren_text3).
		listfg.add(new CurrFragment());
		listfg.add(new FinishFragment());
		listfg.add(new YetFragment());
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listfg));
		mViewPager.setCurrentItem(0);
		// With three pages, a limit of 2 keeps every fragment alive whichever page is showing,
		// e.g. from page 0 both pages 1 and 2 lie within two steps, so switching tabs does not
		// rebuild their views.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions follow listfg, and any position outside 0 to 2 leaves the colors as
				// they are. These branches repeat the colors set in onClick, so a color change
				// must be made in both places.
				switch (position) {
				case 0:
					textView1.setTextColor(getResources().getColor(
							R.color.bottom_buttonselect));
					textView1.setBackgroundColor(getResources().getColor(
							R.color.touming_gray));
					textView2.setTextColor(getResources().getColor(
							R.color.Nochoose_black));
					textView2.setBackgroundColor(getResources().getColor(
							R.color.white));
					textView3.setTextColor(getResources().getColor(
							R.color.Nochoose_black));
					textView3.setBackgroundColor(getResources().getColor(
							R.color.white));
					break;
				case 1:
					textView1.setTextColor(getResources().getColor(
							R.color.Nochoose_black));
					textView1.setBackgroundColor(getResources().getColor(
							R.color.white));
					textView2.setTextColor(getResources().getColor(
							R.color.biankuang));
					textView2.setBackgroundColor(getResources().getColor(
							R.color.touming_gray));
					textView3.setTextColor(getResources().getColor(
							R.color.Nochoose_black));
					textView3.setBackgroundColor(getResources().getColor(
							R.color.white));
					break;
				case 2:
					textView1.setTextColor(getResources().getColor(
							R.color.Nochoose_black));
					textView1.setBackgroundColor(getResources().getColor(
							R.color.white));
					textView2.setTextColor(getResources().getColor(
							R.color.Nochoose_black));
					textView2.setBackgroundColor(getResources().getColor(
							R.color.white));
					textView3.setTextColor(getResources().getColor(
							R.color.back));
					textView3.setBackgroundColor(getResources().getColor(
							R.color.touming_gray));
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

	/**
	 * Returns fragments from the given list by position; FragmentPagerAdapter keeps fragments it
	 * has created in the FragmentManager, so getItem is consulted only when no fragment for that
	 * position is already held.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> listfg;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> listfg) {
			super(fm);
			this.listfg = listfg;
		}

		@Override
		public Fragment getItem(int arg0) {
			return listfg.get(arg0);
		}

		@Override
		public int getCount() {
			// Equals the list size, 3 here, which bounds the positions the pager will request.
			return listfg.size();
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab moves the pager and recolors at once; when the page really changes, the pager
		// also fires onPageSelected with the same colors, so the two paths must stay in agreement.
		switch (v.getId()) {
		case R.id.curr_text1:
			mViewPager.setCurrentItem(0);
			textView1.setTextColor(getResources().getColor(
					R.color.bottom_buttonselect));
			textView1.setBackgroundColor(getResources().getColor(
					R.color.touming_gray));
			textView2.setTextColor(getResources().getColor(
					R.color.Nochoose_black));
			textView2.setBackgroundColor(getResources().getColor(R.color.white));
			textView3.setTextColor(getResources().getColor(
					R.color.Nochoose_black));
			textView3.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.finish_text2:
			mViewPager.setCurrentItem(1);
			textView1.setTextColor(getResources().getColor(
					R.color.Nochoose_black));
			textView1.setBackgroundColor(getResources().getColor(R.color.white));
			textView2.setTextColor(getResources().getColor(R.color.biankuang));
			textView2.setBackgroundColor(getResources().getColor(
					R.color.touming_gray));
			textView3.setTextColor(getResources().getColor(
					R.color.Nochoose_black));
			textView3.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.dayren_text3:
			mViewPager.setCurrentItem(2);
			textView1.setTextColor(getResources().getColor(
					R.color.Nochoose_black));
			textView1.setBackgroundColor(getResources().getColor(R.color.white));
			textView2.setTextColor(getResources().getColor(
					R.color.Nochoose_black));
			textView2.setBackgroundColor(getResources().getColor(R.color.white));
			textView3.setTextColor(getResources().getColor(
					R.color.back));
			textView3.setBackgroundColor(getResources().getColor(
					R.color.touming_gray));
			break;
		default:
			break;
		}
	}

}
