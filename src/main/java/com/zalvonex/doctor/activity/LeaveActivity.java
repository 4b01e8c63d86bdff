/*
 * Shows one patient message with its reply thread and lets the doctor post a reply. The message
 * fields and ids arrive as intent extras, and the reply list is built from the JSON string in
 * Constants.Leave_Content, which cache writes and getLeaveData reads. Submitting a reply posts it,
 * and the server's returned message list is merged into that shared cache before the list is
 * rebuilt. initView must run before getLeaveData, because the adapter it creates is used there.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.HuiFuAdapter;
import com.zalvonex.doctor.beans.HuiFuBeans;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends Activity {

	private ListView listview;
	/**
	 * Cleared and refilled in place rather than replaced; this same list object is what initView
	 * hands to HuiFuAdapter.
	 */
	private List<HuiFuBeans> data = new ArrayList<HuiFuBeans>();
	private HuiFuAdapter adapter;
	private String patientname_str;// 在线留言列表中的名字
	private String public_time_str;// 发布的时间
	private String content_str;// 发布的内容
	private TextView public_time;
	private TextView patientname;
	private TextView content;
	private static final String HUIFU_LEAVE = "http://www.doctor-service.example"
			+ "/mydoctor/app/message/replyMessage";
	private String userId;// 被回复用户的id
	/**
	 * getLeaveData matches this id against each cached message's "id", and the reply request sends
	 * it as messageId.
	 */
	private String leaveId;
	private View view;
	private Button sureButton;
	private LinearLayout pop_linear;
	private EditText et_leave;
	private PopupWindow popupWindow;
	/**
	 * Turns a reply's epoch-millisecond time into text such as "2015-03-08 14:05", in the device's
	 * default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_layout);
		patientname_str = getIntent().getStringExtra("patientname");
		public_time_str = getIntent().getStringExtra("public_time");
		content_str = getIntent().getStringExtra("content");
		userId = getIntent().getStringExtra("userid");
		leaveId = getIntent().getStringExtra("leaveid");
		initView();
		initTitle();
		getLeaveData();

	}

	/**
	 * Rebuilds the reply list from the cached JSON. It walks every cached message, and for the one
	 * whose "id" equals leaveId it turns each reply into a HuiFuBeans holding the content, the
	 * formatted time and the flag. A JSONException stops the walk and keeps whatever was added
	 * before it.
	 */
	private void getLeaveData() {
		data.clear();
		try {
			JSONObject obj = new JSONObject(Constants.Leave_Content);
			JSONArray messages = obj.optJSONArray("messages");
			for (int j = 0; j < messages.length(); j++) {
				JSONObject jsonid = messages.optJSONObject(j);
				String idId = jsonid.optString("id");
				if (leaveId.equals(idId)) {
					JSONArray replies = jsonid.optJSONArray("replies");
					for (int i = 0; i < replies.length(); i++) {
						JSONObject json = replies.optJSONObject(i);
						String replyContent = json.optString("replyContent");
						String flag = json.optString("flag");
						String replyTime = json.optString("replyTime");
						// replyTime must hold epoch milliseconds as a decimal string for
						// Long.valueOf to parse it.
						long replyTimelong = Long.valueOf(replyTime);
						String replyTimestr = format
								.format(new Date(replyTimelong));
						HuiFuBeans entity = new HuiFuBeans(replyContent,
								replyTimestr, flag);
						data.add(entity);
					}
				}
				// Runs once for every cached message, whether or not that message matched leaveId.
				adapter.notifyDataSetChanged();
				listview.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 缓存刷新以来加载的全部留言, 同一留言以新数据替换 */
	public static void cache(JSONArray messages, boolean refresh) throws JSONException {
		// Merging starts from an empty array when refresh is true or nothing is cached, otherwise
		// from the cached "messages". For each incoming message the scan stops at the entry with
		// the same "id", or at all.length() when none matches, so put either replaces or appends.
		// Example: cached ids [a, b] and incoming [b, c] give [a, new b, c].
		JSONArray all = refresh || TextUtils.isEmpty(Constants.Leave_Content) ? new JSONArray()
				: new JSONObject(Constants.Leave_Content).getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			int j = 0;
			while (j < all.length() && !all.getJSONObject(j).optString("id").equals(messages.getJSONObject(i).optString("id")))
				j++;
			all.put(j, messages.get(i));
		}
		// Stored back under "messages", the key getLeaveData reads.
		Constants.Leave_Content = new JSONObject().put("messages", all).toString();
	}

	private void initView() {
		patientname = (TextView) findViewById(R.id.patientname);
		patientname.setText(patientname_str);
		public_time = (TextView) findViewById(R.id.public_time);
		public_time.setText(public_time_str);
		content = (TextView) findViewById(R.id.content);
		content.setText("留言: " + content_str);
		listview = (ListView) findViewById(R.id.huifu_lv);
		adapter = new HuiFuAdapter(data, LeaveActivity.this);
	}

	/**
	 * Posts the reply as form parameters while a progress HUD is shown. On success the response's
	 * "messages" array is merged into the cache without a refresh, and the list is rebuilt. If the
	 * response cannot be parsed, the list is rebuilt from the existing cache. A network error only
	 * shows a failure toast.
	 */
	private void UpLoadHuiFuData(String str) {
		ProgressHUD mProgressHUD = ProgressHUD.show(LeaveActivity.this, "",
				true, false, null);
		Uri.Builder uriBuild = Uri.parse(HUIFU_LEAVE).buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
		// Copied into a final local so the anonymous request's getParams can read it.
		final String temp = str;
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.logD("---" + response);
						mProgressHUD.dismiss();
						data.clear();
						try {
							JSONObject obj = new JSONObject(response);
							JSONArray messages = obj.getJSONArray("messages");
							cache(messages, false);
							getLeaveData();
						} catch (JSONException e) {
							e.printStackTrace();
							getLeaveData();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("next fail.\n" + error.getMessage());
						Toast.makeText(LeaveActivity.this, "回复失败！",
								Toast.LENGTH_SHORT).show();
						mProgressHUD.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("fromId", Constants.userid);
				params.put("toId", userId);
				params.put("messageId", leaveId);
				params.put("replyContent", temp);
				// The "page" extra is forwarded exactly as received.
				params.put("page", getIntent().getStringExtra("page"));
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);

	}

	private void initTitle() {
		TextView titleTv = (TextView) findViewById(R.id.title_person_tv);
		titleTv.setText(patientname_str);
		TextView title_right = (TextView) findViewById(R.id.title_right_tv);
		title_right.setText("回复");
		title_right.setTextSize(15);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup and its views are rebuilt on every tap, and this call assigns view,
				// which showAtLocation then uses as its anchor.
				SetPopupWindows();
				popupWindow
						.showAtLocation(view, Gravity.BOTTOM,
								0, 0);
			}
		});
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void SetPopupWindows() {
		view = LeaveActivity.this.getLayoutInflater().inflate(
				R.layout.popup_office_handle, null);
		sureButton = (Button) view.findViewById(R.id.btn_puopup);
		et_leave = (EditText) view.findViewById(R.id.et_leave);
		pop_linear = (LinearLayout) view.findViewById(R.id.leave_linearlayout);
		pop_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);

			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = et_leave.getText().toString();
				if (TextUtils.isEmpty(str)) {
					Toast.makeText(LeaveActivity.this, "请输入回复内容",
							Toast.LENGTH_SHORT).show();
				} else {
					popupWindow.dismiss();
					UpLoadHuiFuData(str);
				}
			}

		});
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Making the popup focusable lets the EditText inside it take keyboard input.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}
}
