/*
 * Opens the myguanzhu layout with a title bar whose back image closes the screen, and looks up
 * guanzhu_lv. No adapter, listener or data is attached to the list here.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.beans.GuanZhuEntity;
import com.zalvonex.doctor.ui.XListView;

import java.util.List;

/**
 * 我的关注
 */
public class MyGuanZhuActivity extends Activity {

	private XListView guanzhu_lv;

	private List<GuanZhuEntity> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myguanzhu);
		// Both init methods look up views, so they run after setContentView.
		initTitle();
		initView();
	}

	private void initView() {
		guanzhu_lv = (XListView) findViewById(R.id.guanzhu_lv);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_person_tv)).setText("我的关注");

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
