/*
 * Shows the chat rooms found for one province name and opens the tapped one as a RongIM chat room
 * conversation. The view starts from the name in Constants.PROVINCES: when it is set, the rooms
 * load at once; when it is empty, a toast asks the user to choose. Choosing goes through
 * CityActivity for a result, and its "city" extra becomes the province, the title text and a new
 * search. A cancelled choice opens a popup that offers to choose again. The data list is shared by
 * the adapter, the request callback and the click handler, and each reply replaces it whole.
 */
package com.zalvonex.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.FindChatRoomAdapter;
import com.zalvonex.doctor.chat.ChatRoomBeans;
import com.zalvonex.doctor.chat.CityActivity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.XListView;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorExChange extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView chat_xlistview;
	private TextView cityselect_tv;
	/**
	 * Null until CityActivity returns a choice; while it is null, a pull-down refresh searches
	 * Constants.PROVINCES instead.
	 */
	private String province;// 最后选择的省份
	private PopupWindow popupWindow;
	/**
	 * Set in onCreate, which runs before onCreateView, so initView can hand it to the adapter and
	 * to its toasts.
	 */
	public Activity mActivity;
	/**
	 * Request code shared by the title tap and the popup's choose button, so onActivityResult
	 * handles both the same way.
	 */
	public final int REQUEST = 3;
	/**
	 * Owned by this fragment and shown by the adapter in place: every reply clears and refills it,
	 * and onItemClick indexes into it.
	 */
	private List<ChatRoomBeans> data = new ArrayList<ChatRoomBeans>();
	private FindChatRoomAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.exchange_layout, container,
				false);
		initView(rootView);
		return rootView;
	}

	// 初始化界面
	private void initView(View rootView) {
		chat_xlistview = (XListView) rootView
				.findViewById(R.id.chat_xlistview);
		// Pull-down reruns the room search; load-more stays off, and onLoadMore does nothing.
		chat_xlistview.setPullRefreshEnable(true);
		chat_xlistview.setPullLoadEnable(false);
		chat_xlistview.setOnItemClickListener(this);
		chat_xlistview.setXListViewListener(this);
		adapter = new FindChatRoomAdapter(data, mActivity);
		chat_xlistview.setAdapter(adapter);
		cityselect_tv = (TextView) rootView.findViewById(R.id.title_right_iv);

		cityselect_tv.setText(Constants.PROVINCES);
		// With no located province the list stays empty until the user picks one through the title
		// text.
		if (TextUtils.isEmpty(Constants.PROVINCES)) {
			Toast.makeText(mActivity, "定位失败，请选择聊天室", Toast.LENGTH_SHORT).show();
			cityselect_tv.setText("未选择");
		} else {
			Toast.makeText(mActivity, "当前定位" + Constants.PROVINCES, Toast.LENGTH_SHORT).show();
			FindProvinceChatRoom(Constants.PROVINCES);
		}
		cityselect_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CityActivity.class);
				startActivityForResult(intent, REQUEST);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, including the user backing out of CityActivity with RESULT_CANCELED,
		// falls through to the popup.
		if (requestCode == REQUEST && resultCode == Activity.RESULT_OK) {
			String str = data.getStringExtra("city");
			cityselect_tv.setText(str);
			// Remembered so a later pull-down refresh searches the chosen province rather than the
			// located one.
			province = str;
			FindProvinceChatRoom(str);
		} else {
			LogUtil.logD("没有选择省份聊天室");
			NoChooseChatPopupWindows();
		}
	}

	/**
	 * 没有选择省份聊天室
	 */
	private void NoChooseChatPopupWindows() {
		// A new window is built on each call; the field keeps only the latest one, which onClick
		// dismisses.
		popupWindow = new PopupWindow(mActivity);
		// 加载popwindow的布局样式
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.popchatroom, null);
		Button cancel_btn = (Button) view
				.findViewById(R.id.cancel_chatroomchoosebtn);
		cancel_btn.setOnClickListener(this);
		Button choose_btn = (Button) view.findViewById(R.id.choose_chatroombtn);
		choose_btn.setOnClickListener(this);
		// 给popupwindow设置一个背景颜色
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 把颜色增加到popupwindow上
		popupWindow.setBackgroundDrawable(dw);
		// 设置popwindow的布局样式
		popupWindow.setContentView(view);
		// 设置宽窗口
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置高窗口
		popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置加载动画
		popupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);
		// 设置可获取焦点
		popupWindow.setFocusable(true);
		// 设置是否能触发事件
		popupWindow.setTouchable(true);
		// 设置窗口外可点击
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Posts the room name as the form parameter roomName and replaces data with the rooms in the
	 * reply. The reply is JSON whose httpCode must be "200" and whose result field is itself JSON
	 * text. That text is parsed a second time and must carry code "200" and a chatRooms array of
	 * objects with chrmId and name. With any other codes the list stays empty.
	 */
	private void FindProvinceChatRoom(final String chatroom_name) {
		// Shown over the activity while the request runs; both the success and the error callbacks
		// dismiss it.
		final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "",
				true, false, null);
		Uri.Builder uriBuild = Uri.parse(
				"http://www.doctor-app.example/mydoctor/app/chat/findChatroomByRoomName").buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The list is emptied before parsing, so a reply with a non-200 code, or
						// one that fails to parse, leaves no rooms shown rather than the previous
						// ones.
						data.clear();
						adapter.notifyDataSetChanged();
						mProgressHUD.dismiss();
						LogUtil.logD(response);
						
						try {
							JSONObject object = new JSONObject(response);
							if (object.optString("httpCode").equals("200")) {
								String chatroom_str = object
										.optString("result");
								// result holds JSON as a string, so it needs its own parse.
								JSONObject json = new JSONObject(chatroom_str);
								if (json.optString("code").equals("200")) {

									// optJSONArray gives null when chatRooms is absent;
									// array.length() then throws, and the catch below shows the
									// failure toast.
									JSONArray array = json
											.optJSONArray("chatRooms");
									for (int i = 0; i < array.length(); i++) {
										ChatRoomBeans entity=new ChatRoomBeans();
										entity.setChrmId(array.optJSONObject(i).optString("chrmId"));
										entity.setName(array.optJSONObject(i).optString("name"));
										data.add(entity);
									}
									
								}
							}
							// Reached for every reply that parses, whatever its codes, so the
							// adapter shows the emptied or refilled list.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "失败！",
									Toast.LENGTH_SHORT).show();
						}
						mProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logD("next fail.\n" + error.getMessage());
						Toast.makeText(mActivity, "失败！", Toast.LENGTH_SHORT)
								.show();
						mProgressHUD.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> params = new HashMap<String, String>();
				// Volley sends these as the form-encoded body of the POST.
				params.put("roomName", chatroom_name);
				return params;
			}
		};
		VolleyUtil.getInstance(getActivity()).addToRequestQueue(strRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons exist only inside the popup, so popupWindow has been set whenever these
		// cases run.
		case R.id.cancel_chatroomchoosebtn:
			popupWindow.dismiss();
			break;
		case R.id.choose_chatroombtn:
			popupWindow.dismiss();
			Intent intent = new Intent(getActivity(), CityActivity.class);
			startActivityForResult(intent, REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// XListView counts its refresh header in the tap position; with a header count of one, a
		// tap on the first room arrives as 1 and maps to index 0.
		position -= chat_xlistview.getHeaderViewsCount();
		String chrmId = data.get(position).getChrmId();
		String roomName = data.get(position).getName();
		RongIM.getInstance().startConversation(getActivity(),
				Conversation.ConversationType.CHATROOM, chrmId, roomName);
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		FindProvinceChatRoom(province == null ? Constants.PROVINCES : province);
		// onLoad runs right after the request is queued, so the pull header closes at once and
		// only the ProgressHUD marks the wait.
		onLoad();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Resets both pull states of the list and sets the text shown as the last refresh time.
	 */
	private void onLoad() {
		chat_xlistview.stopRefresh();
		chat_xlistview.stopLoadMore();
		chat_xlistview.setRefreshTime("刚刚");

	}
}
