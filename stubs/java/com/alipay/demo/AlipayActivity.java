// Billing stand-in for the payment SDK's pay screen: shows the order and answers unpaid (RESULT_CANCELED) at once.
package com.alipay.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class AlipayActivity extends Activity {
	/** Only a test sets this: then the stand-in answers paid (RESULT_OK). */
	public static boolean paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		TextView tv = new TextView(this);
		tv.setText("商品：" + i.getStringExtra("name") + "\n金额：" + i.getStringExtra("money") + "\n处方编号："
				+ i.getStringExtra("recipeId"));
		setContentView(tv);
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
