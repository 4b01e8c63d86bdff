/*
 * Shows reward posts as a paged pull-to-refresh list and opens the detail screen for a tapped row.
 * initData sends the doctor id and a page number to JIEBANGINFO. It turns each entry of the
 * "rewards" array into a RewardlEntity holding the patient's name and age, the posting user's id
 * and phone, the price, status, remark, publish time and image URLs, and appends it to data, the
 * list the HuanZheInfoAdapter was built on. Refresh clears data and loads page 1, load-more loads
 * the next page, and a failed request steps the page field back. A row tap passes that entry's
 * fields to RewardSymPActivity as extras.
 */
package com.zalvonex.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.activity.RewardSymPActivity;
import com.zalvonex.doctor.adapter.HuanZheInfoAdapter;
import com.zalvonex.doctor.beans.RewardlEntity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.XListView;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的患者 悬赏列表
 * 
 */
public class MyFragments_tab2 extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {

	/**
	 * ListView的Adapter
	 */
	private HuanZheInfoAdapter adapter;
	private XListView listView;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ArrayList<RewardlEntity> data = new ArrayList<RewardlEntity>();
	private TextView empty;
	private int page = 1;
	private ArrayList<String> imageList = new ArrayList<>();
	/**
	 * Shared by every request; initData overwrites both keys before each call.
	 */
	Map<String,Object> params = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.myfragment_layout2,
				container, false);
		initView(rootview);
		initData(page);
		return rootview;
	}

	private void initView(View rootview) {
		listView = (XListView) rootview.findViewById(R.id.myhuanzhe_listview);
		empty = (TextView) rootview.findViewById(R.id.fragment_list_empty_hint_tv);
		adapter = new HuanZheInfoAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * The parameter shadows the page field; onFailure adjusts the field, not this value.
	 */
	private void initData(int page) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "",
				true, false, null);

		params.put("doctorId", Constants.doctorId);
		params.put("page", page);
		DoctorNetWorkUtils.getInstance().JIEBANGINFO(params,new RequestDataCallback() {

				@Override
				public void onSuccess(String result) {
					mProgressHUD.dismiss();
					LogUtil.logD("----我的患者列表----" + result);
					try {
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("rewards");
						if(array.length()!=0){
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								String remark = obj.getString("remark");
								// patientuserId and phone both come from the user object; patient
								// supplies only name and age, and age falls back to an empty
								// string.
								String patientuserId = obj.optJSONObject("user").optString("id");
								String price = obj.getString("price");
								String status = obj.getString("status");
								String id = obj.optString("id");
								JSONObject object2 = obj.optJSONObject("publicTime");
								// publicTime.time holds epoch milliseconds as a string, shown as
								// yyyy-MM-dd HH:mm.
								String time = format.format(new Date(Long.valueOf(object2.getString("time"))));
								JSONObject object3 = obj.optJSONObject("patient");
								String name = object3.getString("name");
								String age = object3.optString("age");
								JSONObject object4 = obj.getJSONObject("user");
								String phone = object4.getString("phone");
								JSONArray images = obj.optJSONArray("images");
								// 每条记录使用各自的图片列表
								imageList = new ArrayList<>();
								// Each image entry contributes its imageUrl, or an empty string
								// when that key is absent.
								for(int j=0;j<images.length();j++){
									JSONObject object5 = images.optJSONObject(j);
									imageList.add(object5.optString("imageUrl"));
								}
								RewardlEntity entity = new RewardlEntity(name, price, remark, time,age, id,patientuserId,phone,status,imageList);			
								data.add(entity);
							}
							// As in the appointment tab, 10 rows in total across all loaded pages
							// turn load-more on.
							if (data.size() >= 10) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
							} else {
								listView.setPullLoadEnable(false);
							}
					} catch (JSONException e) {
						// Rows appended before the parse error stay in data.
						e.printStackTrace();
						mProgressHUD.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException t) {
					mProgressHUD.dismiss();
					MyFragments_tab2.this.page--;
				}
			});
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Labels the last refresh as just now, at the moment the request is sent.
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		initData(page);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; a failed request steps it back.
		page++;
		initData(page);
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions passed here count header views, so subtracting getHeaderViewsCount gives the
		// index into data; with one header, position 1 maps to index 0.
		position -= listView.getHeaderViewsCount();
		Intent intent = new Intent(getActivity(),RewardSymPActivity.class);
		// PatuserId carries the id from the entry's user object, and imageList holds the URLs
		// gathered for this row only.
		intent.putExtra("PatuserId", data.get(position).getPatientId());
		intent.putExtra("name", data.get(position).getName());
		intent.putExtra("age", data.get(position).getAge());
		intent.putExtra("remark", data.get(position).getRemark());
		intent.putExtra("time", data.get(position).getTime());
		intent.putExtra("phone", data.get(position).getPhone());
		intent.putExtra("price", data.get(position).getPrice());
		intent.putExtra("status", data.get(position).getStatus());
		intent.putStringArrayListExtra("imageList", data.get(position).getImageList());
		startActivity(intent);
	}

}
