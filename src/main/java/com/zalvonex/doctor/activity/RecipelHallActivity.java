/*
 * Builds a tab pager with one page per medical department. onCreate sets up the title and finds
 * the pager and indicator, then getKeShiNameId asks DoctorNetWorkUtils for the department list. On
 * success each department becomes a KeShiId in mDatas. initDatas creates one FgInternalyMedicine
 * per department in the same order, along with an adapter over that list. setTab then hands the
 * titles and the adapter to the indicator and the pager. The adapter exists only after this
 * response arrives, so setTab must run after initDatas.
 */
package com.zalvonex.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.beans.KeShiId;
import com.zalvonex.doctor.fragment.FgInternalyMedicine;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.zalvonex.doctor.utils.ViewPagerIndicator;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方大厅界面
 * 
 */
public class RecipelHallActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private FragmentStatePagerAdapter mAdapter;
	/**
	 * Pages in the same order as mDatas, so tab i's title and fragment always refer to the same
	 * department.
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private ViewPagerIndicator mIndicator;
	private List<KeShiId> mDatas = new ArrayList<KeShiId>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.recipelhall);

		initTitle();
		initView();
		getKeShiNameId();// 加载服务器数据
	}

	/**
	 * 获取科室名字列表
	 */
	public void getKeShiNameId() {
		DoctorNetWorkUtils.getInstance().choosekeshi(new RequestDataCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject respon = new JSONObject(response);
					// getJSONArray and getString throw JSONException when a key is missing; the
					// catch only logs it, and no tabs are built.
					JSONArray departArray = respon.getJSONArray("departs");
					// If a later entry is malformed, earlier departments stay in mDatas but
					// initDatas and setTab never run.
					for (int i = 0; i < departArray.length(); i++) {
						JSONObject json = departArray.getJSONObject(i);
						String deptName = json.getString("deptName");
						String id = json.getString("id");
						KeShiId model = new KeShiId(id, deptName);
						mDatas.add(model);
					}
					initDatas();
					setTab();
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.logD("异常：----" + e);
				}
			}

			@Override
			public void onFailure(HttpException error) {

			}
		});
	}

	/**
	 * 设置Tab
	 */
	private void setTab() {
		mIndicator.setTabItemTitles(mDatas);
		mViewPager.setAdapter(mAdapter);
		// Keeps up to six pages on each side of the current one alive instead of recreating them.
		mViewPager.setOffscreenPageLimit(6);
		// 设置关联的ViewPager
		mIndicator.setViewPager(mViewPager, 0);
	}

	/**
	 * 加载数据
	 */
	private void initDatas() {
		LogUtil.logD(mDatas.toString());
		for (KeShiId data : mDatas) {
			FgInternalyMedicine fragment = FgInternalyMedicine.newInstance(data
					.getId());
			mTabContents.add(fragment);
		}
		mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt fragments rather than creating new ones, so each department
				// id is fixed at creation time.
				return mTabContents.get(position);
			}

		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
	}

	/**
	 * 初始化头布局
	 */
	private void initTitle() {
		TextView viewcenter = (TextView) findViewById(R.id.title_person_tv);
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);

		viewcenter.setText("处方大厅");

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RecipelHallActivity.this.finish();
			}
		});
		
	}
}
