/*
 * Shows the wallet layout with a title bar whose back image closes the screen; no other views are
 * wired up.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;

/**
 * 我的钱包
 */
public class MyWalletActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqianbao);
		// Only the title bar is set up; no content views from myqianbao get listeners or data.
		initTitle();

	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_person_tv)).setText("我的钱包");

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
