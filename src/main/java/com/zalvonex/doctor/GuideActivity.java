/*
 * Shows the guide layout. When the start button is tapped, it stores "isFirst" as true through
 * Util, opens Login and finishes itself, so Back does not return to the guide.
 */
package com.zalvonex.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvonex.doctor.utils.Util;

/** 新手引导页 */
public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		findViewById(R.id.guide_start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.putBoolean("isFirst", true, GuideActivity.this);
				startActivity(new Intent(GuideActivity.this, Login.class));
				finish();
			}
		});
	}
}
