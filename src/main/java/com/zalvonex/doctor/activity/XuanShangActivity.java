/*
 * Runs the reward hall: a pull-to-refresh grid of reward posts loaded page by page from the
 * server. Tapping a post opens a detail screen, and a bottom popup lets the doctor claim a reward.
 * getData appends parsed RewardlEntity items to data, which the adapter shares, so every change is
 * followed by notifyDataSetChanged. Pull-down clears the list and restarts at page 1; pull-up
 * requests the next page. The adapter's button callback records the chosen row in fields such as
 * position and rewardId, and commit later reads those fields to claim the reward and remove that
 * row.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.MyGridAdapter;
import com.zalvonex.doctor.beans.RewardlEntity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬赏页面
 */
public class XuanShangActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView>,
		AdapterView.OnItemClickListener {
	private PullToRefreshGridView gridview;
	private MyGridAdapter adapter;
	/**
	 * The same list object the adapter was built with; it is changed in place, never replaced, so
	 * the adapter keeps seeing it.
	 */
	private List<RewardlEntity> data;
	private String name;
	private String age;
	private String remark;
	private String time;
	private String phone;
	private String state;
	private String price;
	private String rewardId;
	private String Id;
	private String status;
	private PopupWindow popupWindow;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * The page last requested. It is raised before a pull-up request and lowered on any failed
	 * load, so a failed pull-up can be retried with the same number.
	 */
	private int page = 1;
	/**
	 * Row chosen through the adapter button; commit removes data at this index when the claim
	 * succeeds. onItemClick has a parameter of the same name and does not change this field.
	 */
	private int position;
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Both maps are reused across calls: params carries the claim's rewardId and doctorId, params1
	 * the page number as a string. Each put replaces the previous value.
	 */
	Map<String, Object> params = new HashMap<String, Object>();
	Map<String, Object> params1 = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_layout);
		initView();
		
		getData(page);

		initTitle();
	}

	private void initView() {
		gridview = (PullToRefreshGridView) findViewById(R.id.xuanshang_gv);
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh.
		gridview.setMode(PullToRefreshBase.Mode.BOTH);
		data = new ArrayList<RewardlEntity>();

		adapter = new MyGridAdapter(XuanShangActivity.this, data);
		gridview.setAdapter(adapter);

		gridview.setOnRefreshListener(this);
		gridview.setOnItemClickListener(this);
		adapter.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter tags each button with its row index, which is read back here to pick
				// the entry.
				position = (Integer) v.getTag();
				Id = data.get(position).getPatientId();
				rewardId = data.get(position).getId();
				LogUtil.logD("------------------" + rewardId + Id);
				name = data.get(position).getName();
				age = data.get(position).getAge();
				remark = data.get(position).getRemark();
				time = data.get(position).getTime();
				phone = data.get(position).getPhone();
				status = data.get(position).getStatus();
				price = data.get(position).getPrice();

				imageList = data.get(position).getImageList();
				LogUtil.logD(imageList.toString());
				showPopupWindow(name, age, remark, time, phone, state, price,
						status, imageList);
			}

		});
	}

	/**
	 * Builds the action popup. The first button opens the detail screen with this reward's values,
	 * the second calls commit for the reward chosen in the adapter callback, and the third only
	 * closes the popup.
	 */
	private void showPopupWindow(final String name, final String age, final String remark,
			final String time, final String phone, String state,
			final String price, final String status,
			final ArrayList<String> imageList) {
		popupWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_popup_layout, null);
		Button btn1 = (Button) view.findViewById(R.id.chakan_btn1);
		Button btn2 = (Button) view.findViewById(R.id.jiebang_btn2);
		Button btn3 = (Button) view.findViewById(R.id.cancel_btn3);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				jump(RewardSymPActivity.class, name, age,
						remark, time, phone, price, status, imageList);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				commit();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 为了实现点击PopIWindow外部时让其consume,显示自定义pop布局
		setPopupWindow(view, popupWindow);
		// 显示窗口
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void setPopupWindow(View view, PopupWindow popupWindow) {
		// 点击PopIWindow外部时让其consume
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置背景
		popupWindow.setBackgroundDrawable(dw);
		// 设置pop布局
		popupWindow.setContentView(view);

		// 设置弹出窗体的宽
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		popupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);
		// 取得焦点，点击其他地方消失
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
	}

	private void commit() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(
				XuanShangActivity.this, "", true, false, null);
		// rewardId is the value the adapter callback stored, so commit must run only after a row's
		// button was tapped.
		params.put("rewardId", rewardId);
		params.put("doctorId", Constants.doctorId);
		LogUtil.logD(rewardId+"       "+Constants.doctorId);
		DoctorNetWorkUtils.getInstance().setReward(params,
				new RequestDataCallback() {
					@Override
					public void onSuccess(String response) {
						mProgressHUD.dismiss();
						LogUtil.logD("揭榜后的信息" + response);
						// An empty reply leaves the list as it is; the overlay was already
						// dismissed above.
						if (!response.equals("")) {
							try {
								JSONObject object = new JSONObject(response);
								String code = object.optString("code");
								String state = object.optString("state");
								// Only a reply with code "200" and state "OK" removes the claimed
								// row; any other reply leaves the grid unchanged and shows no
								// message.
								if (code.equals("200") && state.equals("OK")) {
									data.remove(position);
									adapter.notifyDataSetChanged();
									Toast.makeText(XuanShangActivity.this,
											"揭榜成功,请到我的病人列表查看", Toast.LENGTH_SHORT)
											.show();
								}

								adapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
								mProgressHUD.dismiss();
							}
						}

					}

					@Override
					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
					}
				});
	}

	private void getData(int count) {
		// Sends the page number as a string, e.g. "2" after one pull-up from the first load.
		params1.put("page", count + "");
		final ProgressHUD mProgressHUD = ProgressHUD.show(
				XuanShangActivity.this, "", true, false, null);
		DoctorNetWorkUtils.getInstance().getPublishedReleases(params1,
				new RequestDataCallback() {
					@Override
					public void onSuccess(String response) {
						LogUtil.logD("悬赏的请求数据---->" + response);
						mProgressHUD.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							// getJSONArray throws if "rewards" is missing, which lands in the
							// catch and only ends the refresh. Likewise, a reward lacking
							// patientId, patient or user stops the loop, but rewards already added
							// stay in the list.
							JSONArray array = object.getJSONArray("rewards");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.optJSONObject(i);
								String remark = json.optString("remark");
								String patientId = json.getString("patientId");
								String price = json.optString("price");
								String rewardId = json.optString("id");
								String status = json.optString("status");
								JSONObject json1 = json
										.optJSONObject("publicTime");
								String time = json1.optString("time");
								// publicTime.time is read as epoch milliseconds and formatted with
								// the shared yyyy-MM-dd HH:mm format in the device's default time
								// zone.
								time = format.format(new Date(Long
										.valueOf(time)));
								JSONObject json2 = json
										.getJSONObject("patient");
								String name = json2.optString("name");
								String age = json2.optString("age");

								JSONObject json3 = json.getJSONObject("user");
								String phone = json3.optString("phone");

								// 每条悬赏使用自己的图片列表
								imageList = new ArrayList<String>();
								JSONArray array2 = json.optJSONArray("images");
								// A missing or empty images array gives the entity an empty list,
								// not null.
								if (array2 == null || array2.length() == 0) {
									imageList.clear();
								} else {
									for (int j = 0; j < array2.length(); j++) {
										imageList.add(array2.optJSONObject(j)
												.optString("imageUrl"));
									}
								}

								RewardlEntity entity = new RewardlEntity(name,
										price, remark, time, age, rewardId,
										patientId, phone, status ,imageList);
								// Items are appended, so a pull-up page follows the rows already
								// shown.
								data.add(entity);
							}
							adapter.notifyDataSetChanged();
							gridview.onRefreshComplete();
						} catch (JSONException e) {
							mProgressHUD.dismiss();
							e.printStackTrace();
							gridview.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
						// Lowers the page by one to undo a pull-up's increment, so the next
						// pull-up requests the same page again.
						page--;
						gridview.onRefreshComplete();
					}
				});
	}

	private void initTitle() {
		TextView title_person_tv = (TextView) findViewById(R.id.title_person_tv);
		title_person_tv.setText("悬赏大厅");
		ImageView goback_img = (ImageView) findViewById(R.id.title_back_img);
		goback_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies the tapped row into the shared fields and opens the detail screen directly,
		// without the popup.
		name = data.get(position).getName();
		age = data.get(position).getAge();
		remark = data.get(position).getRemark();
		time = data.get(position).getTime();
		phone = data.get(position).getPhone();
		price = data.get(position).getPrice();
		status = data.get(position).getStatus();
		imageList = data.get(position).getImageList();

		jump(RewardSymPActivity.class, name, age,
				remark, time, phone, price, status, imageList);

	}

	/**
	 * Passes the reward values as string extras and the image URLs as a string-list extra, under
	 * fixed key names.
	 */
	private void jump(Class<?> cls, String name, String age, String remark,
			String time, String phone, String price, String status,
			ArrayList<String> imageList) {

		Intent intent = new Intent(XuanShangActivity.this, cls);
		intent.putExtra("name", name);
		intent.putExtra("age", age);
		intent.putExtra("remark", remark);
		intent.putExtra("time", time);
		intent.putExtra("phone", phone);
		intent.putExtra("price", price);
		intent.putExtra("status", status);
		intent.putStringArrayListExtra("imageList", imageList);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Clearing and notifying before the request empties the grid while page 1 reloads, so the
		// fresh first page is not appended after the old rows.
		data.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		getData(page);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		page++;
		getData(page);

	}
}
