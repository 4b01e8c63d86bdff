/*
 * Settings screen with four buttons: account security, about, an upload screen (DynamicPost) and
 * exit. Exit asks for confirmation. On confirm it turns off the isautoLogin flag, opens Login,
 * closes MainActivity through its static instance if one exists, and closes itself. The screen
 * registers itself with AppManager on creation.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.AppManager;
import com.zalvonex.doctor.Login;
import com.zalvonex.doctor.MainActivity;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.ui.DynamicPost;
import com.zalvonex.doctor.utils.Util;

/**
 * 我的设置
 */
public class MySheZhiActivity extends Activity {

	Context context;
	// 退出，关于，流程上传，账号安全
	private Button exit_btn, guanyu_btn, lceupload_btn, account_anquan_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshezhi);
		initTitle();
		initView();
		
		// Registers this activity with AppManager after the views are set up.
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
      account_anquan_btn = (Button) findViewById(R.id.account_anquan_btn);
      account_anquan_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			jump(ZhangHaoAnQ.class);
		}
	});
		guanyu_btn = (Button) findViewById(R.id.guanyu_btn);
		guanyu_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jump(AboutApp.class);
			}
		});
		
		exit_btn = (Button) findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAlertDialog();
			}
		});
		
		lceupload_btn = (Button) findViewById(R.id.lceupload_btn);
		lceupload_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySheZhiActivity.this, DynamicPost.class));
			}
		});
		
	}
	/**
	 * 退出
	 */
	private void getAlertDialog() {
		
		// Builds and shows a two-button confirmation dialog. Cancel only closes the dialog; all
		// sign-out work happens in the positive button's handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出");
		builder.setMessage("是否退出应用？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,
					int which)
			{
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
						dialog.dismiss();
						// The flag is written before Login starts, so the login screen sees
						// automatic login turned off.
						Util.putBoolean(
								"isautoLogin",
								false,MySheZhiActivity.this);
						startActivity(new Intent(MySheZhiActivity.this,
								Login.class));
						// MainActivity.instance is a static reference that can be null when no
						// main screen exists, so the check is needed before calling finish.
						if (MainActivity.instance != null)
						{
							MainActivity.instance.finish();
						}
						// Only this screen and MainActivity are finished here, which leaves Login
						// as the screen in front.
						finish();
					}
				});
		// 显示Dialog
		builder.show();
	}
	
	/**
	 * 页面跳转
	 * 
	 * @param cls 目标页面
	 */
	private void jump(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_person_tv)).setText("我的设置");

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
