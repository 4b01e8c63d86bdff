/*
 * Account and security screen: it shows the stored nickname and phone, toggles device-bound
 * account protection, edits the nickname and opens the phone and password change screens. On
 * creation it binds views and asks the server whether protection is enabled for Constants.userid,
 * showing one of two switch images to match. It then reads the device identifier that is sent when
 * the switch is toggled. Tapping the visible switch image posts the opposite state, and the
 * server's reply decides which image shows and is copied into Constants.IsDisable. The title's
 * submit text posts the trimmed nickname; on state OK it stores the nickname in
 * Constants.doctor_nickName and closes.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*************************************************************
 * @ClassName: ZhangHaoAnQ
 * @Description: 账号与安全
 *************************************************************/
public class ZhangHaoAnQ extends Activity implements View.OnClickListener {

	/**
	 * Endpoint that turns protection on or off for a user and device.
	 */
	private static final String BINDINGPHONE = "http://www.doctor-service.example/mydoctor/app/user/accountProtect";
	/**
	 * Endpoint that reports the user's current protection status.
	 */
	private static final String ISSTARTDISABLE = "http://www.doctor-service.example/mydoctor/app/user/isAccountProtect";
	private LinearLayout account_protect;					//账号保护的整个LinearLayout
	/**
	 * Two images act as one switch and exactly one is visible: normol visible means protection
	 * off, selector visible means on, as set from server replies.
	 */
	private ImageView image_hengping_normol,image_hengping_selector;//账号保护开关
	/**
	 * Set in onCreate after the status request is queued; it is read only when a switch image is
	 * clicked.
	 */
	private String deviceId;									//手机唯一标识
	private LinearLayout layout_Modify_phone;				//修改手机号
	private LinearLayout layout_Modify_password;               //修改密码
	private EditText tv_doctor_nickname;                 //用户昵称
	private TextView updata_phone;                     //显示当前登录的手机号
	Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Stays true until the nickname field first gains focus, so the prefilled nickname is cleared
	 * only once.
	 */
	private boolean flagfocus=true;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.account_safe);
		// Views must be bound first because the status callback changes the visibility of the
		// switch images.
		initView();
		GetIsStartDisable();
		deviceId = GetPhoneInfo();                //获取给设备的唯一Id
		initTitle();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("账号与安全");

		TextView title_right_tv=(TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText("提交");
		title_right_tv.setTextSize(15);
		// Routed to this activity's onClick, where the title_right_tv case submits the nickname.
		title_right_tv.setOnClickListener(this);

		ImageView img = (ImageView) findViewById(R.id.title_back_img);
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		account_protect=(LinearLayout) findViewById(R.id.account_protect);
		// This layout is also routed to onClick, but no case matches its id, so it falls through
		// to default.
		account_protect.setOnClickListener(this);

		image_hengping_normol = (ImageView) findViewById(R.id.image_hengping_normol);
		image_hengping_selector =(ImageView) findViewById(R.id.image_hengping_selector);
		image_hengping_normol.setOnClickListener(this);
		image_hengping_selector.setOnClickListener(this);

		tv_doctor_nickname=(EditText) findViewById(R.id.tv_doctor_nickname);
		// Prefilled from the shared Constants value; the first focus wipes it (see flagfocus).
		tv_doctor_nickname.setText(Constants.doctor_nickName);
		tv_doctor_nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping makes the field focusable and requests focus, which fires the focus
				// listener below.
				tv_doctor_nickname.setFocusable(true);
				tv_doctor_nickname.setFocusableInTouchMode(true);
				tv_doctor_nickname.requestFocus();
				tv_doctor_nickname.requestFocusFromTouch();
			}
		});

		tv_doctor_nickname.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On the first focus the text is cleared so a new nickname can be typed; later
					// focus changes leave the text alone.
					if (flagfocus) {
						flagfocus = false;
						tv_doctor_nickname.setText("");
					}
				}
			}
		});

		updata_phone=(TextView) findViewById(R.id.tv_doctor_phone);
		updata_phone.setText(Constants.phone);

		layout_Modify_phone=(LinearLayout) findViewById(R.id.layout_phone);
		layout_Modify_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhangHaoAnQ.this,Change_Phone.class);
				startActivity(intent);
			}
		});

		layout_Modify_password=(LinearLayout) findViewById(R.id.layout_Modify_password);
		layout_Modify_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new  Intent(ZhangHaoAnQ.this,UpdatePsw.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The normol image is visible only while protection is off, so tapping it asks the server
		// to enable protection ("true").
		case R.id.image_hengping_normol:
			BindingPhoneInfo(deviceId,"true");
			break;
		// The selector image is visible only while protection is on, so tapping it sends "false".
		case R.id.image_hengping_selector:
			BindingPhoneInfo(deviceId,"false");
			break;
		case R.id.title_right_tv:
			String doctor_nickname=tv_doctor_nickname.getText().toString().trim();
			// The text is trimmed first, so input made only of whitespace counts as empty and is
			// not sent.
			if(TextUtils.isEmpty(doctor_nickname)){
				Toast.makeText(ZhangHaoAnQ.this, "请输入昵称", Toast.LENGTH_SHORT).show();
			}else{
				CommitNickName(doctor_nickname);
			}
			break;
		default:
			break;
		}   
	}

	private String GetPhoneInfo() {
		// The identifier is read from TelephonyManager twice, once for the log and once for the
		// return value.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);  
		LogUtil.logD("获取的设备Id"+tm.getDeviceId());
		return tm.getDeviceId();
	}

	/**
	 * 是否启用设备绑定
	 */
	private void GetIsStartDisable() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse(ISSTARTDISABLE).buildUpon();
		StringRequest strRequest = new StringRequest(Request.Method.POST,uriBuild.toString(),new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mProgressHUD.dismiss();
				LogUtil.logD("next info.\n" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					// The status is nested under a device object. Only the exact string "true"
					// selects the on image; any other value shows the off image.
					JSONObject info = jsonObj.optJSONObject("device");
					String isDisable =info.optString("isDisable");
					if(isDisable.equals("true")){
						image_hengping_normol.setVisibility(View.GONE);
						image_hengping_selector.setVisibility(View.VISIBLE);
					}else{
						image_hengping_normol.setVisibility(View.VISIBLE);
						image_hengping_selector.setVisibility(View.GONE);
					}
					// Mirrors the server's value into shared static state in Constants.
					Constants.IsDisable = isDisable;
				} catch (Exception e) {
					e.printStackTrace();
					mProgressHUD.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				mProgressHUD.dismiss();	
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as a POST form body containing only the user id.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Constants.userid);
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}

	/**
	 * 开启或关闭设备保护
	 */
	private void BindingPhoneInfo(final String deviceId, final String disable) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse(BINDINGPHONE).buildUpon();
		StringRequest strRequest = new StringRequest(Request.Method.POST,uriBuild.toString(),new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.logD("next info.\n" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					// Unlike the status reply, the toggle reply carries isDisable at the top
					// level.
					String isDisable =jsonObj.optString("isDisable");
					if(isDisable.equals("true")){
						Toast.makeText(ZhangHaoAnQ.this, "开启保护", Toast.LENGTH_SHORT).show();
						image_hengping_normol.setVisibility(View.GONE);
						image_hengping_selector.setVisibility(View.VISIBLE);
						mProgressHUD.dismiss();	
					}else{
						Toast.makeText(ZhangHaoAnQ.this, "关闭保护!", Toast.LENGTH_SHORT).show();
						image_hengping_normol.setVisibility(View.VISIBLE);
						image_hengping_selector.setVisibility(View.GONE);
					}
					// Updates the shared Constants value from the server reply, not from the value
					// that was requested.
					Constants.IsDisable = isDisable;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ZhangHaoAnQ.this, "开启失败", Toast.LENGTH_SHORT).show();
				}
				// Reached after either branch and after a parse failure, so the dialog always
				// closes once a response arrives.
				mProgressHUD.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(ZhangHaoAnQ.this, "开启失败！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();		
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Constants.userid);
				// deviceId and disable are captured as final parameters so getParams can read them
				// when Volley builds the body.
				params.put("deviceId", deviceId);
				params.put("isDisable", disable);
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}

	/**
	 * 修改用户的昵称
	 */
	private void CommitNickName(final String  doctor_nickname) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder uriBuild = Uri.parse("http://www.doctor-service.example/mydoctor/app/user/updateUserName").buildUpon();
		LogUtil.logD("url:"+uriBuild.toString());

		StringRequest strRequest = new StringRequest(Request.Method.POST,uriBuild.toString(),new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					LogUtil.logD("next info.\n" + response);
					JSONObject respon = new JSONObject(response);
					// state decides success; code is looked at only when state is not OK.
					String  state =respon.optString("state");
					String  code =respon.optString("code");
					if(state.equals("OK")){
						// The shared nickname changes only after the server confirms, so a failed
						// update leaves Constants untouched.
						Constants.doctor_nickName = doctor_nickname;
						Toast.makeText(ZhangHaoAnQ.this, "修改成功！", Toast.LENGTH_SHORT).show();
						finish();
						mProgressHUD.dismiss();	
					} else {
						Toast.makeText(ZhangHaoAnQ.this,"修改失败!", Toast.LENGTH_SHORT).show();
						// A code of "500" shows a second failure toast after the one above.
						if(code.equals("500")){
							Toast.makeText(ZhangHaoAnQ.this, "修改失败!", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ZhangHaoAnQ.this, "修改失败！", Toast.LENGTH_SHORT).show();
				}
				mProgressHUD.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(ZhangHaoAnQ.this, "修改失败！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();	
			}	
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Constants.userid);
				// The form body pairs the user id with the trimmed nickname that was checked for
				// emptiness in onClick.
				params.put("userName", doctor_nickname);
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
}
