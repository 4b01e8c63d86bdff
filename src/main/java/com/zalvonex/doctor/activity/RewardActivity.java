/*
 * Shows a pull-to-refresh grid of rewards fetched page by page, opens a reward's details, and lets
 * the doctor take a reward from a popup. getData requests one page and appends the parsed
 * RewardlEntity objects to data, the list MyGridAdapter shows; pulling down clears data and
 * reloads page 1, and pulling up asks for the next page. Tapping a grid item opens
 * RewardSymPActivity directly, while the adapter's button listener copies that item's fields and
 * index into shared fields and opens the popup. The popup's take action sends rewardId with the
 * doctor id and, on success, removes the entry at the saved index.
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

public class RewardActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView>,AdapterView.OnItemClickListener {
	private PullToRefreshGridView gridview;
	private MyGridAdapter adapter;
	private List<RewardlEntity> data;
	/**
	 * Turns the millisecond value from publicTime.time into year-month-day hours:minutes, in the
	 * device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * One-based; reset to 1 on pull down, incremented on pull up and taken back when its request fails.
	 */
	private int page = 1;
	/**
	 * Filled from the tapped entry just before the popup or details screen opens; commit reads
	 * rewardId from here, so it refers to the entry whose button was pressed last.
	 */
	private String rewardId, status, name, age, state, remark, price, time,
			Id, phone;
	private PopupWindow popupWindow;
	private ArrayList<String> imageList =new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_layout);
		initTitle();
		initView();
		getData(page);
	}

	private void initView() {
		gridview = (PullToRefreshGridView) findViewById(R.id.xuanshang_gv);
		// BOTH enables pull down (reload from page 1) and pull up (next page), routed to the
		// OnRefreshListener2 methods below.
		gridview.setMode(PullToRefreshBase.Mode.BOTH);

		data = new ArrayList<RewardlEntity>();
		adapter = new MyGridAdapter(this, data);
		gridview.setAdapter(adapter);
		gridview.setOnRefreshListener(this);
		gridview.setOnItemClickListener(this);
		adapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The adapter tags each button with its row index; keeping it in position lets a
				 // later successful take remove that same row from data.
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
						status,imageList);
			}
		});
	}

	/**
	 * Index of the row whose popup was opened last; only the adapter's button listener sets it,
	 * and onItemClick leaves it unchanged.
	 */
	private int position;

	private void showPopupWindow(final String name, final String age,
			final String remark, final String time, final String phone,
			final String state, final String price, final String status, final ArrayList<String> imageList) {
		// A new window is built on each call and replaces the field; the button listeners dismiss
		// whichever window the field holds when they run.
		popupWindow = new PopupWindow(RewardActivity.this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_popup_layout, null);
		Button btn1 = (Button) view.findViewById(R.id.chakan_btn1);
		Button btn2 = (Button) view.findViewById(R.id.jiebang_btn2);
		Button btn3 = (Button) view.findViewById(R.id.cancel_btn3);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				jump(RewardSymPActivity.class, name, age, remark, time, phone,
						price,status,imageList);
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
		setPopupWindow(view, popupWindow);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	private void setPopupWindow(View view,
			final PopupWindow popupWindow) {
		// Semi-transparent black backdrop; with a background set, focusable and outside-touchable,
		// a touch outside the content or the back key closes the window.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setContentView(view);
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Reused for every take; each call overwrites both keys, so the map never carries an earlier
	 * reward's id.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	private void commit() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		params.put("rewardId", rewardId);
		params.put("doctorId", Constants.doctorId);
		LogUtil.logD(rewardId+"       "+Constants.doctorId);
		DoctorNetWorkUtils.getInstance().setReward(params,
				new RequestDataCallback() {

					public void onSuccess(String msg) {
						mProgressHUD.dismiss();
						LogUtil.logD("揭榜后的信息"+msg);
						// An empty body is ignored: no toast and no change to the list.
						if (!msg.equals("")) {
							try {
								JSONObject json = new JSONObject(msg);
								String code = json.optString("code");
								String state = json.optString("state");

								// Success needs code "200" together with state "OK"; then the row
								// at the saved index goes, e.g. a take started from the third card
								// removes data.get(2) and the grid closes the gap.
								if (code.equals("200") && state.equals("OK")) {
									data.remove(position);
									adapter.notifyDataSetChanged();
									Toast.makeText(
											RewardActivity.this,
											"揭榜成功,请到我的病人列表查看",
											Toast.LENGTH_SHORT).show();
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
								mProgressHUD.dismiss();
							}
						}
					}

					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
					}
				});
	}

	/**
	 * Holds only the page key, which every request overwrites.
	 */
	Map<String, Object> params1 = new HashMap<String, Object>();

	private void getData(final int count) {
		// The page number is sent as a string, e.g. page 3 becomes "3".
		params1.put("page", count + "");
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		DoctorNetWorkUtils.getInstance().getPublishedReleases(params1,
				new RequestDataCallback() {

					public void onSuccess(String json) {
						LogUtil.logD("悬赏的请求数据---->" +json);
						mProgressHUD.dismiss();
						try {
							JSONObject jsonobject = new JSONObject(json);
							String code = jsonobject.optString("code");
							String state = jsonobject.optString("state");
							if (code.equals("200") && state.equals("OK")) {

								JSONArray array = jsonobject
										.optJSONArray("rewards");

								// Each reward becomes one RewardlEntity appended to data, so pages
								// build up in server order until a pull down clears them.
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									String remark = object
											.optString("remark");
									// getString and getJSONObject throw when the key is missing,
									// unlike the opt methods, so a reward without patientId,
									// patient or user ends parsing there; rewards appended before
									// it stay in data.
									String patientId = object.getString("patientId");
									String price = object.optString("price");
									String id = object.optString("id");
									String status = object.optString("status");

									JSONObject publicTime = object
											.optJSONObject("publicTime");
									String time = format.format(new Date(
											Long.valueOf(publicTime
													.optString("time")))); // 时间

									JSONObject patient = object
											.getJSONObject("patient");
									String name = patient.optString("name"); // 患者姓名
									String age = patient.optString("age"); // 年龄

									JSONObject user = object
											.getJSONObject("user"); // 用户
									String phone = user.optString("phone"); // 电话

									JSONArray imagesArray=object.optJSONArray("images");
									
									// each reward keeps its own image list
									ArrayList<String> images = new ArrayList<String>();
									// The null check makes a reward without an images array yield
									// an empty list.
									for (int j = 0; imagesArray != null && j < imagesArray.length(); j++) {
										 String img = imagesArray.optJSONObject(j).optString("imageUrl");
										 images.add(img);
									}
									
									RewardlEntity entity = new RewardlEntity(
											name, price, remark, time, age,
											id, patientId, phone, status,images);
									data.add(entity);
								}
							}
							// Runs whether or not code and state reported success, so the pull
							// indicator stops even when the server refuses the request.
							adapter.notifyDataSetChanged();
							gridview.onRefreshComplete();
						} catch (JSONException e) {
							mProgressHUD.dismiss();
							e.printStackTrace();
							gridview.onRefreshComplete();
						}
					}

					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
						page--;
						gridview.onRefreshComplete();
					}
				});
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("悬赏大厅");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RewardActivity.this.finish();
			}
		});
	}

	/**
	 * Reads the entry straight from data by the grid's position and opens the details screen;
	 * position and rewardId keep whatever the last button press set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 name = data.get(position).getName();
		 age = data.get(position).getAge();
		 remark = data.get(position).getRemark();
		 time = data.get(position).getTime();
		 phone = data.get(position).getPhone();
		 price = data.get(position).getPrice();
		 status = data.get(position).getStatus();
		 imageList = data.get(position).getImageList();
	
		jump(RewardSymPActivity.class, name,age,remark,time,phone,price,status,imageList);
	}

	private void jump(Class<?> cls,String name, String age, String remark,
			String time, String phone,String price,String status,ArrayList<String> imageList) {
		// Image URLs travel as a string ArrayList extra under "imageList"; each other field goes
		// as a string extra under its own name.
		Intent intent = new Intent(this, cls);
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
		// Clears and redraws before the request so the grid stands empty while page 1 loads.
		data.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		getData(page);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Advances before requesting; if that request fails, onFailure steps page back, so the
		// next pull up asks for the same page again.
		page++;
		getData(page);
	}

}
