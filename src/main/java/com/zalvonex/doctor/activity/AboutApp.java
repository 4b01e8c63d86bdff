/*
 * Shows the about screen, whose three buttons lead to the user guide, a customer service phone
 * dialog and the feedback screen, while the title bar's back icon closes the activity. onCreate
 * inflates the layout before initTitle and initView run, because findViewById only finds views
 * once the content view is set. The activity is the click listener for the three buttons, and
 * onClick dispatches on the clicked view's id. The dialog's confirm button hands the number it
 * displays to the phone dialer.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;

public class AboutApp extends Activity implements View.OnClickListener{

	private Button UseGuide_btn;
	private Button CustomService_btn;
	private Button Feedback_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initTitle();
		initView();
	}
	/**
	 * Registers this activity as the listener on all three buttons, so every button click reaches
	 * onClick.
	 */
	private void initView() {
		UseGuide_btn = (Button) findViewById(R.id.useguide_btn);
		CustomService_btn = (Button) findViewById(R.id.customservice_btn);
		Feedback_btn = (Button) findViewById(R.id.feedback_btn);
		
		UseGuide_btn.setOnClickListener(this);
		CustomService_btn.setOnClickListener(this);
		Feedback_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Ids that no case lists fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		case R.id.useguide_btn://使用指南
			startActivity(new Intent(this, UseGuideActivity.class));
			break;
		case R.id.customservice_btn:
			getAlertDialog();//客服热线
			break;
		case R.id.feedback_btn://意见反馈
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * 客服热线
	 * 
	 */
	private void getAlertDialog() {
		// The dialog only shows the number. Nothing is dialed unless the positive button is
		// pressed, and both buttons dismiss the dialog first.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("客服联系电话");
		builder.setMessage("000-00000000");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself. FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + "000-00000000"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.show();
	}
	
	/**
	 * Sets the shared title bar's text, makes its back image visible and gives that image a
	 * listener that finishes the activity.
	 */
	private void initTitle() {
		TextView title_TextView = (TextView) findViewById(R.id.title_person_tv);
		title_TextView.setText("关于App");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
