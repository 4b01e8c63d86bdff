/*
 * Signs a doctor in by phone and password and then opens the main screen or a device-check screen.
 * The login button, the remember-password and auto-login toggles, and onResume all lead to
 * CommitDatainfo. It posts the form with Volley and, on an "OK" reply, copies user, doctor and
 * device fields into static Constants fields and preferences. LoginBaoHu then compares the reply's
 * device id with the one read in onCreate. The two toggles are preference flags, and the saved
 * password is non-empty only while one of them was set at the last successful login, which is what
 * onResume checks.
 */
package com.zalvonex.doctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.activity.LoginProtectionActivity;
import com.zalvonex.doctor.chat.Friend;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.NetWorkUtilsClass;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.Util;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Login extends Activity {

    private EditText mPhoneEdt;
    private EditText mPasswdEdt;

    /**
     * Preference keys read back in onResume; CommitDatainfo writes the same keys as the literals
     * "phone" and "password".
     */
    private final String PHONE = "phone";
    private final String PASSWD = "password";
    private ImageView  autologin, rememberpsw;
    private Button btnlogin;
    private TextView forgetpsw,tv_autologin;
    private RelativeLayout rl_login_rempsw;
    /**
     * Filled in onCreate and compared with the reply's device id in LoginBaoHu; when it is null
     * the equality test is false for any reply id.
     */
    private String deviceId;//设备Id
    /**
     * Static, so it is shared across instances; initview replaces it with a new empty list on
     * every onCreate.
     */
    public static List<Friend> userIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitle();
        initview();
        // Restores the user id and token from the previous login so Constants hold them before any
        // new reply; a successful login overwrites the token.
        Constants.userid = Util.getString("userId", Login.this);
        Constants.RongYunToken = Util.getString("token", Login.this);
        LogUtil.logD("得到存储的token");
        // Read here because onCreate always runs before onResume, whose auto-login can reach
        // LoginBaoHu.
        deviceId = GetPhoneInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only warns; the screen and the login button stay usable without a connection.
        boolean flag = NetWorkUtilsClass.isNetWorkAvailable(Login.this);
        if (!flag) {
            Toast.makeText(Login.this, "网络无连接！", Toast.LENGTH_SHORT).show();
        }
    }

    private String GetPhoneInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        LogUtil.logD("获取的设备Id" + telephonyManager.getDeviceId());
        return telephonyManager.getDeviceId();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * All six clickable views share one listener, which dispatches on view id.
     */
    private void initview() {
        tv_autologin = (TextView) findViewById(R.id.tv_autologin);
        rl_login_rempsw = (RelativeLayout) findViewById(R.id.rl_login_rempsw);
        mPhoneEdt = (EditText) findViewById(R.id.edt_login_mobile);
        mPasswdEdt = (EditText) findViewById(R.id.edt_login_pswinfo);
        autologin = (ImageView) findViewById(R.id.image_noauto_login);
        rememberpsw = (ImageView) findViewById(R.id.image_norempsw_login);
        btnlogin = (Button) findViewById(R.id.btn_login_info);
        forgetpsw = (TextView) findViewById(R.id.tv_login_remenberpsw);
        userIdList = new ArrayList<Friend>();

        btnlogin.setOnClickListener(listener);
        forgetpsw.setOnClickListener(listener);
        autologin.setOnClickListener(listener);
        rememberpsw.setOnClickListener(listener);
        rl_login_rempsw.setOnClickListener(listener);
        tv_autologin.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty saved password leaves the field empty, and the check below then shows both
        // toggles as off whatever the stored flags say.
        mPhoneEdt.setText(Util.getString(PHONE, Login.this));
        mPasswdEdt.setText(Util.getString(PASSWD, Login.this));

        // With a saved password and isautoLogin true, this submits straight away on every resume,
        // skipping the phone and password checks the button performs. For example, saved "abc"
        // plus auto-login means a request is sent as soon as the screen appears.
        if (!(Util.getString(PASSWD, Login.this).length() > 0)) {
            rememberpsw.setImageResource(R.drawable.no_jzmm);
            autologin.setImageResource(R.drawable.no_jzmm);
        } else {
            rememberpsw.setImageResource(R.drawable.jzmm);
            if (Util.getBoolean("isautoLogin", Login.this)) {
                rememberpsw.setImageResource(R.drawable.jzmm);
                autologin.setImageResource(R.drawable.jzmm);
                CommitDatainfo();
            } else {
                autologin.setImageResource(R.drawable.no_jzmm);
            }
        }
    }

    private void initTitle() {
        TextView viewcenter = (TextView) findViewById(R.id.title_person_tv);
        TextView viewregister = (TextView) findViewById(R.id.title_right_tv);
        ImageView backImage = (ImageView) findViewById(R.id.title_back_img);
        backImage.setVisibility(View.INVISIBLE);
        viewcenter.setText("登录");
        viewregister.setText("注册");
        viewregister.setPadding(0, 3, 0, 0);
        viewregister.setTextSize(16);
        viewregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Login.this,
                        RegisterInfo.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The row and its image share one action, as do the auto-login label and its image. Turning
     * remember off also turns auto-login off, and turning auto-login on also turns remember on, so
     * auto-login never stays set without remember. Turning auto-login off also clears remember.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rl_login_rempsw:
                case R.id.image_norempsw_login:

                    if (Util.getBoolean("isRemeberPassword", Login.this)) {
                        Util.putBoolean("isRemeberPassword", false, Login.this);
                        rememberpsw.setImageResource(R.drawable.no_jzmm);
                        Util.putBoolean("isautoLogin", false, Login.this);
                    } else {
                        Util.putBoolean("isRemeberPassword", true, Login.this);
                        rememberpsw.setImageResource(R.drawable.jzmm);
                    }
                    break;
                case R.id.tv_autologin:
                case R.id.image_noauto_login:

                    if (Util.getBoolean("isautoLogin", Login.this)) {
                        Util.putBoolean("isautoLogin", false, Login.this);
                        Util.putBoolean("isRemeberPassword", false, Login.this);
                        rememberpsw.setImageResource(R.drawable.no_jzmm);
                        autologin.setImageResource(R.drawable.no_jzmm);
                    } else {
                        Util.putBoolean("isRemeberPassword", true, Login.this);
                        Util.putBoolean("isautoLogin", true, Login.this);
                        rememberpsw.setImageResource(R.drawable.jzmm);
                        autologin.setImageResource(R.drawable.jzmm);
                    }
                    break;
                case R.id.btn_login_info:
                    String phone = mPhoneEdt.getText().toString();
                    String passwd = mPasswdEdt.getText().toString();

                    // The phone check comes first; on failure the matching field gets focus and
                    // nothing is sent.
                    if (!Util.isPhone(phone)) {
                        Toast.makeText(Login.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                        mPhoneEdt.requestFocus();
                        return;
                    }

                    if (passwd == null || passwd.length() == 0) {
                        Toast.makeText(Login.this, "请输入登录密码!", Toast.LENGTH_SHORT).show();
                        mPasswdEdt.requestFocus();
                        return;
                    }
                    CommitDatainfo();
                    break;
                // The forgot-password link opens the registration screen with forget_passwd set to
                // true.
                case R.id.tv_login_remenberpsw:

                    Intent registerInfo = new Intent(Login.this, RegisterInfo.class);
                    registerInfo.putExtra("forget_passwd", true);
                    startActivity(registerInfo);
                    break;
            }
        }
    };

    Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Shows a progress overlay and queues a form POST. The reply is handled in the listener below,
     * which Volley calls on the main thread. Every outcome dismisses the overlay: success, a
     * failure code, a parse exception, or a network error.
     */
    private void CommitDatainfo() {

        final ProgressHUD mProgressHUD = ProgressHUD.show(Login.this, "", true, false, null);

        Uri.Builder uriBuild= Uri.parse("http://www.clinic.example/mydoctor/app/user/login").buildUpon();
        LogUtil.logD("url:" + uriBuild.toString());
        // The form body is built in getParams when the request is sent, so it reads the edit texts
        // at that moment.
        StringRequest strRequest = new StringRequest(Request.Method.POST, uriBuild.toString(),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        LogUtil.logD("next info.\n" + response);
                        try {
                            JSONObject respon = new JSONObject(response);
                            String state = respon.optString("state");//返回的标志
                            String code=respon.optString("code");
                            // Any state other than "OK" is a failure. Code "404" and code "500"
                            // each get their own toast, and other codes only close the overlay.
                            if (state.equals("OK")) {
                                // optJSONObject returns null when "User", "doctor" or "device" is
                                // absent, so the chained optString throws. The catch below then
                                // shows the generic failure toast, and no navigation happens.
                                Constants.phone = respon.optJSONObject("User").optString("phone");
                                Constants.userid = respon.optJSONObject("User").optString("id");
                                Constants.doctor_nickName = respon.optJSONObject("User")
                                        .optString("userName");
                                Constants.doctorimage = respon.optJSONObject("doctor").optString("avatar");
                                Constants.doctor_Name = respon.optJSONObject("doctor")
                                        .optString("name");
                                Constants.doctorId = respon.optJSONObject("doctor").optString(
                                        "id");

                                Constants.ClinicId = respon.optJSONObject("doctor").optString("clinicId");
                                Constants.skill= respon.optJSONObject("doctor").optString("skill");
                                Constants.applyProfessType= respon.optJSONObject("doctor").optString("applyProfessType");

                                Constants.IsDisable=respon.optJSONObject("device").optString("isDisable");
                                Constants.IsDisableId=respon.optJSONObject("device").optString("deviceId");
                                // The phone saved is the typed value, not the one in the reply.
                                Util.putString("phone", mPhoneEdt.getText().toString(), Login.this);
                                Util.putString("doctorId", Constants.doctorId, Login.this);
                                Util.putString("clinicId", Constants.ClinicId, Login.this);

                                // gettoken holds JSON text that is parsed a second time. If it
                                // does not parse, the catch below handles it. The token is
                                // replaced and saved only when its inner code is "200"; otherwise
                                // the value loaded in onCreate stays.
                                Constants.GetTokenString = respon.optString("gettoken");//得到融云的token
                                JSONObject object = new JSONObject(Constants.GetTokenString);
                                if (object.optString("code").equals("200")) {
                                    Constants.RongYunToken = object.optString("token");
                                    Util.putString("token", Constants.RongYunToken, Login.this);
                                }
                                // Saves the typed password when either flag is set and clears it
                                // otherwise, keeping the rule onResume relies on.
                                if (Util.getBoolean("isRemeberPassword", Login.this)) {
                                    Util.putString("password", mPasswdEdt.getText()
                                            .toString(), Login.this);
                                } else {
                                    if (Util.getBoolean("isautoLogin", Login.this)) {
                                        Util.putBoolean("isautoLogin", true, Login.this);
                                        Util.putString("password", mPasswdEdt.getText()
                                                .toString(), Login.this);
                                    } else {
                                        Util.putString("password", "", Login.this);
                                    }
                                }
                                // Runs after every Constants field is filled, because it reads
                                // IsDisable, IsDisableId, phone and userid.
                                LoginBaoHu();// 单点登录逻辑
                                mProgressHUD.dismiss();
                            } else {
                                if("404".equals(code)){
                                    Toast.makeText(Login.this, "账户不存在!登录失败！", Toast.LENGTH_SHORT).show();
                                }
                                if("500".equals(code)){
                                    Toast.makeText(Login.this, "密码错误！登录失败！", Toast.LENGTH_SHORT).show();
                                }
                                mProgressHUD.dismiss();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(Login.this, "登录失败！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Reached on every path of the listener, including after the catch.
                        mProgressHUD.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.logD("next fail.\n" + error.getMessage());
                Toast.makeText(Login.this, "登录失败！", Toast.LENGTH_SHORT).show();
                mProgressHUD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", mPhoneEdt.getText().toString());
                params.put("password", mPasswdEdt.getText().toString());
                params.put("flag", "doctor");
                return params;
            }
        };
        // Only enqueues the request; this method returns before any reply arrives.
        VolleyUtil.getInstance(Login.this).addToRequestQueue(strRequest);

    }

    /**
     * Three cases. If IsDisable is "true" and the reply's device id equals this device's id, the
     * main screen opens. If IsDisable is "true" and the ids differ, the protection screen opens
     * with the phone and user id. Any other IsDisable value opens the main screen. For example,
     * IsDisable "true", local "A" and reply "B" leads to the protection screen. Each path calls
     * finish, so Back does not return here.
     */
    private void LoginBaoHu() {
        if (Constants.IsDisable.equals("true")&&Constants.IsDisableId.equals(deviceId)){
            Intent intent = new Intent(Login.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        }else if (Constants.IsDisable.equals("true")&&!Constants.IsDisableId.equals(deviceId)){
            Intent intent = new Intent(Login.this,
                    LoginProtectionActivity.class);
            intent.putExtra("verify_phone",Constants.phone);
            intent.putExtra("userId",Constants.userid);
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent(Login.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
