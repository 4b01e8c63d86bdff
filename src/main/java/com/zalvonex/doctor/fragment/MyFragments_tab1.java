/*
 * Shows the doctor's appointments as a paged pull-to-refresh list. initData sends the doctor id
 * and a page number to getFinishAppoints. It turns each entry of the "appoints" array into a
 * CurrEntity with the patient's name and id, the status, the remark and a formatted appointment
 * time, and appends it to data, the list the YetAdapter was built on. Refresh clears data and
 * loads page 1, load-more loads the next page, and a failed request steps the page field back.
 * After each parsed response, handlerEmpty toggles the empty hint by whether data has rows.
 */
package com.zalvonex.doctor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.YetAdapter;
import com.zalvonex.doctor.beans.CurrEntity;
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
import org.json.JSONObject;

/**
 * 我的病人 预约列表
 * 
 */
public class MyFragments_tab1 extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * ListView的Adapter
	 */
	private YetAdapter adapter;
	private XListView listView;
	private ArrayList<CurrEntity> data = new ArrayList<CurrEntity>();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private TextView empty;
	private int page = 1;
	/**
	 * One map is reused by every request; initData overwrites both keys before each call.
	 */
	Map<String,Object> params = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.myfragment_layout,
				container, false);
		initView(rootview);
		initData(page);
		return rootview;
	}

	private void initView(View rootview) {

		empty = (TextView) rootview.findViewById(R.id.fragment_list_empty_hint_tv);
		listView = (XListView) rootview.findViewById(R.id.mybingren_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		adapter = new YetAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);

	}

	/**
	 * The parameter shadows the page field: the request uses the value passed in, while onFailure
	 * adjusts the field.
	 */
	private void initData(int page) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "",
				true, false, null);

		params.put("doctorId", Constants.doctorId);
		params.put("page", page);
		DoctorNetWorkUtils.getInstance().getFinishAppoints(params,new RequestDataCallback() {

				@Override
				public void onSuccess(String result) {
					mProgressHUD.dismiss();
					LogUtil.logD("----我的病人数列表----" + result);

					try {
						JSONObject object = new JSONObject(
								result);
						JSONArray array = object.getJSONArray("appoints");
						// An empty page means there is nothing more to load, so load-more is
						// turned off and a toast says so.
						if (array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								CurrEntity model = new CurrEntity();
								JSONObject json = array.getJSONObject(i);
								JSONObject json1 = json
										.getJSONObject("patient");
								model.setName(json1.getString("name"));
								model.setId(json1.getString("id"));
								model.setStatus(json.getString("status"));
								model.setRemark(json.getString("remark"));
								
								JSONObject json2 = json.getJSONObject("appointmentTime");

								// time holds epoch milliseconds as a string, shown as yyyy-MM-dd
								// HH:mm in the device's time zone.
								Date publicTime = new Date(Long.valueOf(json2
										.getString("time")));
								model.setAppointmentTime(format
										.format(publicTime));
								data.add(model);
							}
							// The threshold counts rows across all loaded pages: a first page of
							// 10 enables load-more, and a first page of 7 leaves it off.
							if (data.size() >= 10) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
							handlerEmpty();
						} else {
							mProgressHUD.dismiss();
							listView.setPullLoadEnable(false);
							handlerEmpty();
							Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mProgressHUD.dismiss();
						adapter.notifyDataSetChanged();
						handlerEmpty();
					}
				}

				@Override
				public void onFailure(HttpException t) {
					mProgressHUD.dismiss();
					// Stepping the field back makes the next load-more ask for the same page
					// again.
					MyFragments_tab1.this.page--;
				}
			});
	}

	private void handlerEmpty() {

		// With no rows the hint appears but the list stays visible and pull-to-refresh stays on,
		// so the user can retry.
		if (data.size() == 0) {
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setPullRefreshEnable(true);
		} else {
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

	}

	@Override
	public void onRefresh() {
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		initData(page);
		// The refresh and load indicators stop as soon as the request is sent, not when its
		// response arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; a failed request steps it back.
		page++;
		initData(page);
		onLoad();
	}

}
