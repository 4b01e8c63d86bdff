/*
 * Replaces the user's bound phone number in two server calls: first request a verification code
 * for the current number, then submit that code with the new number. GetRequest_Code stores the
 * response's "Cookie" value in the cookie field, and CommitRequestCode attaches it to the submit
 * request when it is non-empty, so the submit carries whatever the code request returned. A
 * Handler runs a 120-second countdown that keeps the get-code label disabled. On success the new
 * number replaces Constants.phone and is saved with Util.putString before the activity closes.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.JSONSessionRequest;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.Util;
import com.zalvonex.doctor.utils.VolleyUtil;

import org.json.JSONObject;

/**
 * 修改手机号
 *
 */
public class Change_Phone extends Activity implements View.OnClickListener{

	/**
	 * Shows the current number with its middle digits masked. It is display only.
	 */
	private TextView input_old_phone;
	private EditText code_request_ed;
	private EditText input_new_phone;
	private Button tijiao_newphone_btn;
	private TextView get_authcode_tv;
	
	/**
	 * Null until a get-code response arrives. After that it holds that response's "Cookie" field,
	 * which may be an empty string.
	 */
	private String cookie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_layout);
		initView();
		initTitle();
	}
	
	private void initTitle() {
		TextView title_TextView = (TextView) findViewById(R.id.title_person_tv);
		title_TextView.setText("修改手机号");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		input_old_phone = (TextView) findViewById(R.id.input_old_phone);
		
		String old_phone = Constants.phone;
		// Masks the characters at indexes 3 to 6, so "12345678901" becomes "123" + "****" + "8901"
		// = "123****8901". Constants.phone must be at least 11 characters long, or substring
		// throws StringIndexOutOfBoundsException.
		String ophone = old_phone.substring(0, 3) + "****" + old_phone.substring(7, 11);
		input_old_phone.setText(ophone);
		
		code_request_ed = (EditText) findViewById(R.id.code_request_ed);
		input_new_phone = (EditText) findViewById(R.id.input_new_phone);
		tijiao_newphone_btn = (Button) findViewById(R.id.tijiao_code_btn);
		tijiao_newphone_btn.setOnClickListener(this);
		get_authcode_tv = (TextView) findViewById(R.id.get_authcode_tv);
		get_authcode_tv.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_authcode_tv:
		{
			GetRequest_Code();
			break;
		}
		case R.id.tijiao_code_btn:
		{
			// Both inputs are trimmed, and the code is checked first, so an empty code gets its
			// own toast even when the phone is also empty. No format check is made on the new
			// number here.
			String getcode = code_request_ed.getText().toString().trim();
			String Newphone = input_new_phone.getText().toString().trim();
			if(TextUtils.isEmpty(getcode))
			{
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(Newphone))
			{
				Toast.makeText(this, "请输入绑定的手机号", Toast.LENGTH_SHORT).show();
			}else
			{

				CommitRequestCode(getcode, Newphone);
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * 验证码
	 * 
	 * @param getcode
	 *            验证码
	 * @param Newphone
	 *            修改后的手机号码
	 */
	private void CommitRequestCode(String getcode, String Newphone) {
		// Sends the code, the old number taken from Constants.phone and the new number as query
		// parameters. Both listeners dismiss the progress HUD on every path.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri
				.parse("http://www.doctorapp.example/mydoctor/app/user/updatePhone")
				.buildUpon();
		uriBuild.appendQueryParameter("code", getcode);
		uriBuild.appendQueryParameter("ophone", Constants.phone);
		uriBuild.appendQueryParameter("nphone", Newphone);

		JSONSessionRequest jsonRequest = new JSONSessionRequest(
				uriBuild.toString(), 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject respon) {
						try {
							LogUtil.logD("next info.\n" + respon.toString());
							String code = respon.optString("code");
							String state = respon.optString("state");
							// On success the new number is read again from the input field at
							// response time. It becomes the shared Constants.phone and is
							// persisted under the key "phone".
							if (state.equals("OK")) {
								Constants.phone = input_new_phone
										.getText().toString().trim();
								Util.putString("phone", Constants.phone, Change_Phone.this);
								finish();
							} else {
								// A "500" code shows a wrong-code toast and then the general
								// failure toast, so the user sees both.
								if("500".equals(code))
								{
									Toast.makeText(Change_Phone.this, "验证码错误！", Toast.LENGTH_SHORT).show();
								}
								Toast.makeText(Change_Phone.this, "提交失败！", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(Change_Phone.this, "提交失败！", Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("next fail.\n" + error.getMessage());
						Toast.makeText(Change_Phone.this, "连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});

		// The cookie is attached only after a get-code response has supplied a non-empty value.
		if (cookie != null && cookie.length() > 0) {
			jsonRequest.setSendCookie(cookie);
		}

		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}
	/**
	 * 获取验证码
	 * 
	 */
	private void GetRequest_Code() {
		// Asks the server to send a verification code for the current number, Constants.phone.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "正在获取验证码...", true, false, null);
		Uri.Builder uriBuild = Uri
				.parse("http://www.doctorapp.example/mydoctor/app/user/sendcodeupdatephone")
				.buildUpon();
		uriBuild.appendQueryParameter("ophone", Constants.phone);
		LogUtil.logD("获取验证码url:" + uriBuild.toString());
		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(), 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject respon) {
						try {
							LogUtil.logD("code info.\n" + respon.toString());
							String state = respon.optString("state");
							String code = respon.optString("code");
							// The cookie is overwritten on every response, including failures.
							// optString returns "" when the key is missing, and the submit check
							// then skips it.
							cookie = respon.optString("Cookie");
							LogUtil.logD("---"+cookie);
							if (state.equals("OK")) {
								Toast.makeText(Change_Phone.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
								// Disables the label and shows the full count. The first tick is
								// posted one second later, so with count at 120 the label reads
								// 120 and then 119.
								get_authcode_tv.setEnabled(false); 
								get_authcode_tv.setTextColor(getResources().getColor(R.color.gray));
								get_authcode_tv.setText("获取验证码(" + count + ")");
								Message message = handler.obtainMessage(1);
								handler.sendMessageDelayed(message, 1000);
							}else{
								// On a non-OK state, codes 403 and 404 get specific messages and
								// every other code gets the generic failure toast.
								if (code.equals("403")) {
									Toast.makeText(Change_Phone.this, "手机号码已注册！", Toast.LENGTH_SHORT).show();
								}else if (code.equals("404")) {
									Toast.makeText(Change_Phone.this, "帐号不存在", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(Change_Phone.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(Change_Phone.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("code fail.\n" + error.getMessage());
						Toast.makeText(Change_Phone.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the countdown stops posting messages and updating views once
		// the activity is destroyed.
		handler.removeMessages(1);
	}

	// 倒计时
	private int count = 120;

	/**
	 * Each message with what 1 decrements count and re-posts itself after 1000 ms while count is
	 * above zero. Starting from 120, ticks show 119 down to 1, then the 120th tick reaches 0 and
	 * restores the label's enabled state, colour and text.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				count--;
				if (count > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
					get_authcode_tv.setText("获取验证码(" + count + ")");
				} else {
					count = 120;
					get_authcode_tv.setEnabled(true);
					get_authcode_tv.setTextColor(getResources().getColor(R.color.bottom_buttonselect));
					get_authcode_tv.setText("获取验证码");
				}
				break;
			}
		}
	};
}
