/*
 * Lets the user change their password through three fields (old, new and repeat) and a complete
 * button that typing enables. onClick checks the input locally, then updatePassword sends it as a
 * form POST through the shared Volley queue. onClick copies the trimmed texts into the
 * oldPassword, newPassword and newAgainPassword fields, and getParams reads those same fields when
 * Volley builds the request body, so the checks always run first. On a success reply the new
 * password is stored with Util.putString under "password" and the screen closes; the back arrow in
 * the title also closes it.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.Util;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePsw extends Activity implements View.OnClickListener {
	
	/**
	 * Starts unclickable; the field watchers switch it on or off, so it responds only after a
	 * field has text.
	 */
	private Button complete_btn;
	
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_agin_new_password;
	
	private String oldPassword;
	private String newPassword;
	private String newAgainPassword;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatepsw_layout);
        
        initView();
        initTitle();
	}
	private void initView() {
		complete_btn = (Button) findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
		complete_btn.setClickable(false);
		 
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		EditTextChange(et_old_password);
		
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		EditTextChange(et_new_password);
		
		et_agin_new_password = (EditText) findViewById(R.id.et_agin_new_password);
		EditTextChange(et_agin_new_password);
	}
	/**
	 * The watcher restyles the button from the length of this one field only, so the field edited
	 * last decides. For example, typing in the repeat field and then clearing the old-password
	 * field disables the button again, even though the repeat field still has text.
	 */
	private void EditTextChange(EditText v){
		v.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.toString().length() > 0) {
                    complete_btn.setBackgroundResource(R.drawable.login_bg);
                    complete_btn.setClickable(true);
                    complete_btn.setTextColor(Color.WHITE);
                } else {
                    complete_btn.setBackgroundResource(R.drawable.item_edit_bg);
                    complete_btn.setClickable(false);
                    complete_btn.setTextColor(getResources().getColor(R.color.update_psd_complete));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_btn:  
			// Values are trimmed, so a field holding only spaces counts as empty and the checks
			// below reject it.
			oldPassword=et_old_password.getText().toString().trim();
			newPassword=et_new_password.getText().toString().trim();
			newAgainPassword=et_agin_new_password.getText().toString().trim();

			// Checks run in order, and the first failure shows its message and breaks out, so one
			// message appears per click and nothing is sent.
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(UpdatePsw.this, "请输入当前密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(newPassword)) {
				Toast.makeText(UpdatePsw.this, "请设置6-20位组合密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(newAgainPassword)) {
				Toast.makeText(UpdatePsw.this, "再次输入6-20位组合密码", Toast.LENGTH_SHORT).show();
				break;
			}
			// matches needs the whole string to fit, so the new password must be 6 to 20 word
			// characters (letters, digits or underscore). "abc12" with 5 characters fails and
			// "abc_1234" passes. Only the new password is tested here; the repeat is covered by
			// the equality check below.
			if (!newPassword.matches("^\\w{6,20}")) {
				Toast.makeText(UpdatePsw.this, "密码为6-20位字母、数字组合", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!newPassword.equals(newAgainPassword)) {
				Toast.makeText(UpdatePsw.this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				break;
			}
			updatePassword();	
			break;
		default:
			break;
		}
	}
	
	private void updatePassword() {
		// The progress overlay is dismissed in every branch of both listeners, so each outcome
		// path below must keep its dismiss call.
		final ProgressHUD mProgressHUD=ProgressHUD.show(UpdatePsw.this,"", true, false, null);
		Uri.Builder uriBuild = Uri.parse("http://www.service.example/mydoctor/app/user/updatepwd").buildUpon();
		
		StringRequest strRequest = new StringRequest(Request.Method.POST, uriBuild.toString(),
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {	
						LogUtil.logD("update result.\n" + response);
						try {
							JSONObject respon = new JSONObject(response);
							String state=respon.optString("state");
							String code=respon.optString("code");
							// Success needs both state "OK" and code "200". Code "500" is reported
							// as a wrong old password, and any other reply, including one with no
							// code, gets the generic failure message.
							if (state.equals("OK")&&code.equals("200")) {							
								Toast.makeText(UpdatePsw.this, "密码修改成功", Toast.LENGTH_SHORT).show();
								mProgressHUD.dismiss();
								// Saves the new password locally before closing, so later reads of
								// "password" see the changed value.
								Util.putString("password", newPassword, UpdatePsw.this);
								finish();
							}else if(code.equals("500")){
								Toast.makeText(UpdatePsw.this, "原密码错误！", Toast.LENGTH_SHORT).show();
								mProgressHUD.dismiss();
							}else {
								Toast.makeText(UpdatePsw.this, "密码修改失败", Toast.LENGTH_SHORT).show();
								mProgressHUD.dismiss();
							}
						} catch (JSONException e) {
							mProgressHUD.dismiss();
							e.printStackTrace();
							Toast.makeText(UpdatePsw.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("Login fail.\n" + error.getMessage());
						Toast.makeText(UpdatePsw.this, "修改失败，未能连接服务器！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();	
				// npwd takes the repeat field, which equals newPassword because onClick reaches
				// updatePassword only after the equality check.
				params.put("userId", Constants.userid);
				params.put("opwd",oldPassword);
				params.put("npwd", newAgainPassword);
				return params;
			}
		};
		// Each attempt times out after 10000 ms, with Volley's default retry count and backoff
		// multiplier.
		strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
		);
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
		
	}
	
	private void initTitle() {
		TextView title_person_tv = (TextView) findViewById(R.id.title_person_tv);
		title_person_tv.setText("修改密码");
		ImageView goback_img = (ImageView) findViewById(R.id.title_back_img);
		goback_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
