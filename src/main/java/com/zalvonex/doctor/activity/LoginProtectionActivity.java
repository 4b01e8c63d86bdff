/*
 * Runs a two-step phone verification before the main screen opens. Attain asks the server to text
 * a code to the phone number from the intent and keeps the "Cookie" value from its reply.
 * Verify_Login then sends the typed code, the phone number and the device id with that cookie, and
 * opens MainActivity when the state is "OK". After a successful send, the handler runs a
 * 120-second countdown on the request button. Both buttons get listeners only when the phone
 * number is non-empty.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvonex.doctor.MainActivity;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.utils.JSONSessionRequest;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import org.json.JSONObject;

public class LoginProtectionActivity extends Activity implements View.OnClickListener {

	private TextView verify_phone;
	private Button request_code_btn;// 获取验证码按钮
	private Button commit_verify_code_btn;// 提交验证码
	private EditText input_verify_ed;
	private String phone_number;// 由接收手机号所得
	private static final String ATTAIN = "http://www.doctor-service.example"
			+ "/mydoctor/app/user/sendcodereset";
	private static final String VERIFY_LOGIN = "http://www.doctor-service.example"
			+ "/mydoctor/app/user/validcode";// 验证登录
	private String userId;// 登陆界面传来的userId
	/**
	 * Seconds left in the resend countdown; it is 120 while idle and is reset to 120 when a
	 * countdown ends.
	 */
	private int count=120;
	// 获取验证码按钮的倒计时
	final Handler handler = new Handler() {  
        // Each message with what 1 takes one second off count. While count stays above zero, the
        // message reschedules itself one second later and the button shows the remaining seconds;
        // at zero the button is re-enabled with its plain label. Example: the first tick after
        // Attain turns 120 into 119, and the button comes back on the 120th tick, about 120 s
        // after the send.
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
                count--;  
                if (count > 0) {  
                    Message message = handler.obtainMessage(1);  
                    handler.sendMessageDelayed(message, 1000);  
                    request_code_btn.setText("获取验证码(" + count + ")");  
                } else {  
                	count=120;
                    request_code_btn.setEnabled(true);  
                    request_code_btn.setTextColor(getResources().getColor(R.color.back));  
                    request_code_btn.setText("获取验证码");  
                }  
                break;  
            }  
        }  
    };  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginprotect_layout);
		phone_number = getIntent().getStringExtra("verify_phone");
		userId = getIntent().getStringExtra("userId");
		initView();
		initTitle();
		LogUtil.logD(phone_number+"----"+userId);
	}

	private void initView() {
		verify_phone = (TextView) findViewById(R.id.verify_phone);// TextView

		request_code_btn = (Button) findViewById(R.id.request_code_btn);// 获取验证码
																		// Button

		commit_verify_code_btn = (Button) findViewById(R.id.commit_verify_code_btn);// 提交验证码
																					// Button
		input_verify_ed = (EditText) findViewById(R.id.input_verify_ed);// 输入验证码

		// phone_number must be non-null here; when it is empty, both buttons are left without
		// listeners and do nothing.
		if (!phone_number.equals("")) {
			verify_phone.setText(phone_number);// 这个手机号
			// 获取验证码
			request_code_btn.setOnClickListener(this);
			// 提交验证码
			commit_verify_code_btn.setOnClickListener(this);
		}
	}

	/**
	 * Set from the code-request reply. Both the submit check and Verify_Login need it to be
	 * non-empty, so a code must be requested on this screen before verifying.
	 */
	private String cookie;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request_code_btn:
			if (!phone_number.equals("")) {// 获取验证码按钮
				Attain(phone_number); // 手机号
			} else {
				Toast.makeText(LoginProtectionActivity.this, "获取验证码失败",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.commit_verify_code_btn:
			String deviceId = GetPhoneInfo();
			String codenumber = input_verify_ed.getText().toString().trim();// 验证码
			// Submitting needs both a typed code and a cookie from an earlier code request;
			// without them the user is told to get a code first. If no device id can be read, the
			// tap does nothing.
			if (TextUtils.isEmpty(codenumber) || TextUtils.isEmpty(cookie)) {
				Toast.makeText(LoginProtectionActivity.this, "请获取验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!TextUtils.isEmpty(deviceId)) {
					Verify_Login(phone_number, codenumber, deviceId);// 登陆
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the device id from TelephonyManager; the value is logged, then read again for the
	 * return.
	 */
	private String GetPhoneInfo() {
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		LogUtil.logD("获取的设备Id" + manager.getDeviceId());
		return manager.getDeviceId();
	}

	/**
	 * Sends the code, phone number and deviceId as query parameters. State "OK" opens MainActivity
	 * and closes this screen. Any other state shows the failure toast, preceded by a wrong-code
	 * toast when code is "500".
	 */
	private void Verify_Login(String phone, String codenumber, String deviceId) {
		ProgressHUD mProgressHUD = ProgressHUD.show(
				LoginProtectionActivity.this, "验证中...", true, false, null);
		Uri.Builder uriBuild = Uri.parse(VERIFY_LOGIN).buildUpon();
		uriBuild.appendQueryParameter("code", codenumber);// 验证码
		uriBuild.appendQueryParameter("phone", phone);// 手机号
		uriBuild.appendQueryParameter("deviceId", deviceId);
		LogUtil.logD("url:" + uriBuild.toString());
		JSONSessionRequest jsonRequest = new JSONSessionRequest(
				uriBuild.toString(), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject respon) {
						mProgressHUD.dismiss();
						try {
							LogUtil.logD("next info.\n" + respon.toString());
							String code = respon.optString("code");
							String state = respon.optString("state");
							if (state.equals("OK")) {
								Intent intent = new Intent(
										LoginProtectionActivity.this,
										MainActivity.class);
								startActivity(intent);
								mProgressHUD.dismiss();
								finish();
							} else {
								if ("500".equals(code)) {
									Toast.makeText(
											LoginProtectionActivity.this,
											"验证码错误！", Toast.LENGTH_SHORT)
											.show();
								}
								Toast.makeText(LoginProtectionActivity.this,
										"验证失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LoginProtectionActivity.this,
									"验证失败！", Toast.LENGTH_SHORT).show();
							mProgressHUD.dismiss();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil.logD("next fail.\n" + arg0.getMessage());
						Toast.makeText(LoginProtectionActivity.this,
								"连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});
		// The stored cookie is attached with setSendCookie before queuing; without a cookie the
		// request is never queued.
		if(cookie != null && cookie.length() > 0) {
			jsonRequest.setSendCookie(cookie);
			VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
		}
	}

	private void initTitle() {
		TextView title_tv = (TextView) findViewById(R.id.title_person_tv);
		title_tv.setText("验证登录");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending countdown messages stops the handler from updating the button after the
		// activity is destroyed.
		handler.removeMessages(1);
	}

	/**
	 * Asks the server to send a code to the phone. On state "OK" the request button is disabled
	 * and labelled with the current count, and the first countdown tick is scheduled one second
	 * later. Otherwise code "403" and code "404" each get their own toast, and any other code gets
	 * a general failure toast.
	 */
	private void Attain(String phone) {
		ProgressHUD mProgressHUD = ProgressHUD.show(
				LoginProtectionActivity.this, "获取验证码中", true, false, null);
		Uri.Builder builder = Uri.parse(ATTAIN).buildUpon();
		builder.appendQueryParameter("phone", phone);
		JSONSessionRequest request = new JSONSessionRequest(builder.toString(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject respon) {
						mProgressHUD.dismiss();
						try {
							LogUtil.logD("code info.\n" + respon.toString());
							String state = respon.optString("state");
							String code = respon.optString("code");
							// Overwritten by every reply, whatever the state; a reply without this
							// field leaves cookie empty, which blocks submission.
							cookie = respon.optString("Cookie");
							if (state.equals("OK")) {
								Toast.makeText(LoginProtectionActivity.this,
										"验证码已发送！", Toast.LENGTH_SHORT).show();
								// Keeps the button disabled until the countdown reaches zero and
								// re-enables it, so no second request can be sent before then.
								request_code_btn.setEnabled(false);  
							    request_code_btn.setTextColor(getResources().getColor(R.color.back));  
							    request_code_btn.setText("获取验证码("+count+")");  
								Message message = handler.obtainMessage(1);  
								handler.sendMessageDelayed(message,1000);
							} else {
								if (code.equals("403")) {
									Toast.makeText(LoginProtectionActivity.this,
											"手机号码已注册！", Toast.LENGTH_SHORT)
											.show();
								} else if (code.equals("404")) {
									Toast.makeText(LoginProtectionActivity.this,
											"帐号不存在", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(LoginProtectionActivity.this,
											"获取验证码失败！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LoginProtectionActivity.this,
									"获取验证码失败！", Toast.LENGTH_SHORT)
									.show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil.logD("next fail.\n" + arg0.getMessage());
						Toast.makeText(LoginProtectionActivity.this,
								"连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				});

		VolleyUtil.getInstance(this).addToRequestQueue(request);
	}
}
