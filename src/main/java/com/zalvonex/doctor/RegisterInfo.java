/*
 * Runs phone sign-up and password reset on one screen, switching the title, button text, endpoints
 * and what happens after success on the boolean "forget_passwd" intent extra. The user first asks
 * for an SMS code. That request stores the "Cookie" value from the reply and starts a 60-second
 * countdown on the code button through the handler. Submitting then validates the form locally and
 * sends code, phone and password, attaching that cookie when present. Every response path, success
 * or error, dismisses its progress overlay.
 */
package com.zalvonex.doctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvonex.doctor.activity.Law;
import com.zalvonex.doctor.utils.JSONSessionRequest;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.Util;
import com.zalvonex.doctor.utils.VolleyUtil;

import org.json.JSONObject;

public class RegisterInfo extends Activity {

    private static final String TAG = RegisterInfo.class.getSimpleName();
    private EditText mPasswdEdt, mRepeatPasswdEdt;
    private EditText mPhoneEdt, mCodeEdt;
    private TextView btnregister;
    private Button mCodeBtn;
    /**
     * Session value taken from the "Cookie" field of the send-code reply. optString gives an empty
     * string when the field is absent, and commitCode treats an empty value the same as null and
     * sends no cookie.
     */
    private String cookie;

    /**
     * Set once from the intent in onCreate; when true it selects reset mode instead of
     * registration in every method below.
     */
    private boolean forgetPasswd;

    private TextView tvinstruct;
    private RelativeLayout layoutinstruct;
    private TextView tv_register_look;
    private String phone;
    /**
     * Key used both as the intent extra name and as the stored-preference key for the last
     * registered phone number.
     */
    private final String PHONE = "phone";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        phone = getIntent().getStringExtra(PHONE);
        // Defaults to false, so a caller that passes no extra gets the registration flow.
        forgetPasswd = getIntent().getBooleanExtra("forget_passwd", false);
        // initTitle and initView both read forgetPasswd, so it must be assigned before they run.
        initTitle();
        initView();

    }

    private void initView() {


        tv_register_look = (TextView) findViewById(R.id.tv_register_look);
        tv_register_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterInfo.this, Law.class));
            }
        });
        mPasswdEdt = (EditText) findViewById(R.id.passwd_edt);
        mRepeatPasswdEdt = (EditText) findViewById(R.id.repeat_passwd_edt);
        mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
        mCodeEdt = (EditText) findViewById(R.id.code_edt);
        mCodeBtn = (Button) findViewById(R.id.request_code_btn);
        btnregister = (TextView) findViewById(R.id.next_tv);
        layoutinstruct = (RelativeLayout) findViewById(R.id.rl_register_instruct);
        // Reset mode hides the instruction row, whose link opens Law, and labels the button as
        // submit instead of register.
        if (forgetPasswd) {
            btnregister.setText("提交");
            layoutinstruct.setVisibility(View.GONE);
        } else {
            btnregister.setText("注册");
            layoutinstruct.setVisibility(View.VISIBLE);
        }

        // One listener serves both buttons and branches on the view id; all four fields are read
        // fresh on every click.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mPhoneEdt.getText().toString();
                String code = mCodeEdt.getText().toString();
                String passwd = mPasswdEdt.getText().toString();
                String repeatPasswd = mRepeatPasswdEdt.getText().toString();
                switch (view.getId()) {
                    case R.id.request_code_btn:
                        // Requesting a code needs only a phone number that Util.isPhone accepts;
                        // the other fields are not checked yet.
                        if (!Util.isPhone(phone)) {
                            Toast.makeText(RegisterInfo.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                            mPhoneEdt.requestFocus();
                            return;
                        }
                        requestCode();
                        break;
                    case R.id.next_tv:
                        // Checks run in the order phone, code, password, repeat, format. The first
                        // failure shows a toast and returns, so only one message appears per
                        // click.
                        if (!Util.isPhone(phone)) {
                            Toast.makeText(RegisterInfo.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
                            mPhoneEdt.requestFocus();
                            return;
                        }

                        if (code == null || code.length() == 0) {
                            Toast.makeText(RegisterInfo.this, "请输入短信验证码!", Toast.LENGTH_SHORT).show();
                            mCodeEdt.requestFocus();
                            return;
                        }
                        if (passwd == null || passwd.length() == 0) {
                            Toast.makeText(RegisterInfo.this, "请填写密码", Toast.LENGTH_SHORT).show();
                            mPasswdEdt.requestFocus();
                            return;
                        }
                        // The match is compared before the format check, so a mismatched pair is
                        // reported even when both entries are too short.
                        if (repeatPasswd == null || !passwd.equals(repeatPasswd)) {
                            Toast.makeText(RegisterInfo.this, "两次填写密码不一致!", Toast.LENGTH_SHORT).show();
                            mPasswdEdt.requestFocus();
                            return;
                        }
                        // matches() must cover the whole string, so the password must be 6 to 20
                        // word characters (letters, digits, underscore). For example "abc12" fails
                        // at 5 characters, "abc123" passes, and 21 characters fail.
                        if (!passwd.matches("^\\w{6,20}")) {
                            Toast.makeText(RegisterInfo.this, "密码为6-20位字母、数字组合", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The flag sent to the server is always "doctor" from this screen.
                        commitCode("doctor");
                        break;
                }
            }
        };

        btnregister.setOnClickListener(listener);
        mCodeBtn.setOnClickListener(listener);

        // Prefills the phone field with the number saved after the last successful registration.
        mPhoneEdt.setText(Util.getString(PHONE, this));
    }

    /**
     * Builds a GET URL on the reset or register endpoint with code, phone, password and flag as
     * query parameters and queues it on the shared Volley queue. A progress overlay stays up until
     * a response or an error arrives.
     */
    private void commitCode(String flag) {
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false,
                null);
        Uri.Builder uriBuild;
        if (forgetPasswd) {
            uriBuild = Uri.parse(
                    "http://www.doctor-server.example/mydoctor/app/user/resetpwd").buildUpon();
        } else {
            uriBuild = Uri.parse(
                    "http://www.doctor-server.example/mydoctor/app/user/regist").buildUpon();
        }
        LogUtil.logD("url:" + uriBuild.toString());
        uriBuild.appendQueryParameter("code", mCodeEdt.getText().toString());
        uriBuild.appendQueryParameter("phone", mPhoneEdt.getText().toString());
        uriBuild.appendQueryParameter("password", mPasswdEdt.getText().toString());

        uriBuild.appendQueryParameter("flag", flag);
        JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject respon) {
                        try {
                            LogUtil.logD("next info.\n" + respon.toString());
                            // optString returns an empty string for missing fields, so a reply
                            // without "state" falls into the failure branch instead of throwing.
                            String code = respon.optString("code");
                            String stateString = respon.optString("state");

                            if (!stateString.equals("OK")) {
                                // Code "500" adds a wrong-code toast ahead of the general failure
                                // toast.
                                if ("500".equals(code)) {
                                    Toast.makeText(RegisterInfo.this, "验证码错误！",
                                            Toast.LENGTH_SHORT).show();

                                }
                                Toast.makeText(RegisterInfo.this, forgetPasswd ? "重置密码失败！" : "注册失败！", Toast.LENGTH_SHORT).show();
                            } else {
                                if (forgetPasswd) {
                                    Toast.makeText(RegisterInfo.this, "重置密码提交成功，请先登录！",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    // If the reply has no "user" object, optJSONObject returns
                                    // null and this line throws. The catch below turns that into
                                    // the failure toast, with no navigation and nothing saved.
                                    String userId = respon.optJSONObject("user").optString("id");

                                    // A new registration continues to RegisteDetails with the
                                    // phone and mode. The phone and the server user id are then
                                    // saved before this screen closes.
                                    Intent intent = new Intent(RegisterInfo.this, RegisteDetails.class);
                                    intent.putExtra(PHONE, mPhoneEdt.getText().toString());
                                    intent.putExtra("forget_passwd", forgetPasswd);
                                    startActivity(intent);
                                    Util.putString(PHONE, mPhoneEdt.getText().toString(), RegisterInfo.this);
                                    Util.putString("userId", userId, RegisterInfo.this);
                                    Toast.makeText(RegisterInfo.this, "注册成功", Toast.LENGTH_SHORT).show();

                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterInfo.this, forgetPasswd ? "重置密码失败！" : "注册失败！", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both success and a caught exception, so a parsed response
                        // always dismisses the overlay.
                        mProgressHUD.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        LogUtil.logD("next fail.\n" + error.getMessage());
                        Toast.makeText(RegisterInfo.this, "连接服务器失败，请检查网络连接！",
                                Toast.LENGTH_SHORT).show();
                        mProgressHUD.dismiss();


                    }
                });
        // Sends the cookie captured by requestCode. If no code reply has arrived in this activity
        // instance, the request goes out without it.
        if (cookie != null && cookie.length() > 0) {
            jsonRequest.setSendCookie(cookie);
        }
        VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
    }

    /**
     * Seconds left on the resend countdown. The success callback displays its starting value and
     * the handler decrements it.
     */
    private int count = 60;

    /**
     * Asks the reset or register send-code endpoint to text a code to the entered phone, chosen by
     * the same mode flag as commitCode.
     */
    private void requestCode() {
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, "正在获取验证码...", true, false,
                null);
        Uri.Builder uriBuild;
        if (forgetPasswd) {
            uriBuild = Uri.parse(
                    "http://www.doctor-server.example/mydoctor/app/user/sendcodereset").buildUpon();
        } else {
            uriBuild = Uri.parse(
                    "http://www.doctor-server.example/mydoctor/app/user/sendcode").buildUpon();
        }
        uriBuild.appendQueryParameter("phone", mPhoneEdt.getText().toString());
        LogUtil.logD("获取验证码url:" + uriBuild.toString());
        JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject respon) {
                        try {
                            LogUtil.logD("code info.\n" + respon.toString());
                            String state = respon.optString("state");
                            String code = respon.optString("code");
                            // Overwritten on every parsed reply, including failures, so a later
                            // submit uses the latest value.
                            cookie = respon.optString("Cookie");
                            if (!state.equals("OK")) {
                                // "403" and "404" map to already-registered and no-such-account
                                // messages; any other non-OK code shows the generic failure toast.
                                if (code.equals("403")) {
                                    Toast.makeText(RegisterInfo.this, "手机号码已注册！",
                                            Toast.LENGTH_SHORT).show();
                                } else if (code.equals("404")) {
                                    Toast.makeText(RegisterInfo.this, "帐号不存在", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterInfo.this, "获取验证码失败！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterInfo.this, "验证码已发送！",
                                        Toast.LENGTH_SHORT).show();
                                // Disables the button and posts the first tick one second later;
                                // the handler keeps the countdown going from there.
                                mCodeBtn.setEnabled(false);
                                mCodeBtn.setTextColor(getResources().getColor(R.color.back));
                                mCodeBtn.setText("获取验证码(" + count + ")");
                                Message message = handler.obtainMessage(1);
                                handler.sendMessageDelayed(message, 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterInfo.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
                        }
                        mProgressHUD.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.logD("code fail.\n" + error.getMessage());
                        Toast.makeText(RegisterInfo.this, "获取验证码失败！",
                                Toast.LENGTH_SHORT).show();
                        mProgressHUD.dismiss();
                    }
                });
        VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
    }

    // Counts down once per second while the code button is disabled
    final Handler handler = new Handler() {
        // Each tick decrements first. The button shows 60 when disabled, then 59 down to 1 a
        // second apart. When count reaches 0 it resets to 60 and the button is re-enabled, about
        // 60 seconds after the code was sent. Only what == 1 is handled, which matches the
        // messages posted here and in requestCode.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                count--;
                if (count > 0) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);
                    mCodeBtn.setText("获取验证码(" + count + ")");
                } else {
                    count = 60;
                    mCodeBtn.setEnabled(true);
                    mCodeBtn.setTextColor(getResources().getColor(R.color.black));
                    mCodeBtn.setText("获取验证码");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not update the button after the activity is
        // destroyed.
        handler.removeMessages(1);
    }

    private void initTitle() {

        // The title text follows the same mode flag as the submit button.
        TextView textView = (TextView) findViewById(R.id.title_person_tv);
        if (forgetPasswd) {
            textView.setText("重置密码");
        } else {
            textView.setText("注册");
        }
        ImageView imageView = (ImageView) findViewById(R.id.title_back_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow only closes the screen; nothing entered is saved.
                finish();
            }
        });

    }
}
