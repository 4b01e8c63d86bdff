/*
 * Shows the registration-success screen, whose only exit is a button that opens DynamicPost and
 * finishes this activity.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.ui.DynamicPost;

/**
 * 注册成功
 */

public class SuccessActivity extends Activity {

	private Button perfectInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_layout);
		initTitle();
		initView();
	}
	
	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		perfectInfo = (Button) findViewById(R.id.perfectInfo);
		perfectInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SuccessActivity.this,DynamicPost.class));
				// Finishing after the start removes this screen from the back stack, so leaving
				// DynamicPost never returns here.
				finish();
			}
		});
	}

	
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		
		title.setText("注册成功");
		
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		// The back arrow is hidden, matching the ignored back key, so the button is the only way
		// forward.
		backImg.setVisibility(View.GONE);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
}
