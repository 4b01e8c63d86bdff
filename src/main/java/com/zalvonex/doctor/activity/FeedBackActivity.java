/*
 * Collects free-text feedback and posts it to the server, closing the screen when the server
 * accepts it. The title bar's right label checks that the trimmed text is not empty, then calls
 * CommitFeedBackData. That method's StringRequest subclass supplies userId and description as POST
 * form parameters through getParams. The response body is parsed as JSON and counts as success
 * only when state is "OK" and code is "200".
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 意见反馈
 *
 */
public class FeedBackActivity extends Activity {

	private EditText feedback_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		
		initTitle();
		feedback_edit = (EditText) findViewById(R.id.feedback_ed);
	}
	
	/**
	 * Sets the title and makes the right-side "submit" label trigger validation and sending. The
	 * back image finishes the activity.
	 */
	private void initTitle() {
		TextView title_TextView = (TextView) findViewById(R.id.title_person_tv);
		title_TextView.setText("意见反馈");
		TextView right_titleTv = (TextView) findViewById(R.id.title_right_tv);
		right_titleTv.setText("提交");
		right_titleTv.setTextSize(15);
		right_titleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so no request is sent for
				// it.
				String feedback_content = feedback_edit.getText().toString().trim();
				if(TextUtils.isEmpty(feedback_content))
				{
					Toast.makeText(FeedBackActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					CommitFeedBackData(feedback_content);
				}

			}
		});

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 提交反馈意见
	 * @param feedback_content
	 */
	private void CommitFeedBackData(final String feedback_content) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Uri.Builder builder = Uri.parse("http://www.doctorapp.example/mydoctor/app/user/addUserFeedback").buildUpon();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, 
				builder.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String respon) {
						LogUtil.logD("---"+respon);
						// The HUD is dismissed before parsing, so it closes whether or not the
						// body turns out to be valid JSON.
						mProgressHUD.dismiss();
						try {
							// A body that is not JSON throws JSONException. It is caught, and no
							// toast is shown.
							JSONObject object = new JSONObject(respon);
							String state = object.optString("state");
							String code = object.optString("code");
							// Both checks must pass. An "OK" state with any code other than "200"
							// still counts as a failure.
							if (state.equals("OK") &&code.equals("200")) {
								Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mProgressHUD.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("next fail.\n" + error.getMessage());
						Toast.makeText(FeedBackActivity.this, "连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Constants.userid is read when the body is built, not when the button is pressed.
				params.put("userId", Constants.userid);
				params.put("description", feedback_content);
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(stringRequest);
	}
	
}
