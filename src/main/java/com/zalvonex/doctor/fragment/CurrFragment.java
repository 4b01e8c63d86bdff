/*
 * Lists a doctor's pending appointments page by page and lets the doctor approve one with the row
 * button. getData sends doctorId and page, appends each parsed appointment to data, refreshes the
 * adapter and the empty hint, and broadcasts the loaded count. onRefresh clears the list and
 * restarts at page 1, while onLoadMore advances page. CommitData sends the tapped row's patient id
 * and drops that row on an OK/200 reply.
 */
package com.zalvonex.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.FinishAdapter;
import com.zalvonex.doctor.beans.FinishEntity;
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
 * 待处理预约：行内按钮通过预约
 */
public class CurrFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	/**
	 * Backs the adapter directly. Pages are appended here and only onRefresh clears it, so its
	 * size is the total loaded so far.
	 */
	private ArrayList<FinishEntity> data = new ArrayList<FinishEntity>();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private FinishAdapter mAdapter;
	/**
	 * Last page requested. onLoadMore increments it before a request, and a failed request
	 * decrements it back.
	 */
	private int page = 1;
	/**
	 * Row index of the last tapped button, written by the click listener just before CommitData
	 * reads it.
	 */
	private int position;
	private TextView emptyTv;
	/**
	 * Both maps are reused for every request; each call overwrites the same keys instead of
	 * building new maps.
	 */
	Map<String, Object> params1 = new HashMap<String, Object>();
	Map<String, Object> params2 = new HashMap<String, Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.lay2, container, false);
		initView(rootview);
		getData(page);
		return rootview;
	}

	private void getData(int page) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "",
				true, false, null);
		params1.put("doctorId", Constants.doctorId);
		params1.put("page", page);
		DoctorNetWorkUtils.getInstance().getAppointeds(params1,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						LogUtil.logD("--待处理预约的数据---" + response);
						mProgressHUD.dismiss();
						try {
							JSONArray array = new JSONObject(response)
									.getJSONArray("appoints");
							// Every appoint needs a patient object and an appointmentTime object
							// whose "time" parses as epoch milliseconds. A record that breaks this
							// throws and ends the loop, but the page's earlier rows stay in data.
							for (int i = 0; i < array.length(); i++) {
								FinishEntity model = new FinishEntity();
								JSONObject json = array.optJSONObject(i);
								JSONObject patient = json.getJSONObject("patient");
								model.setName(patient.optString("name"));
								model.setId(patient.optString("id"));
								model.setRemark(json.optString("remark"));
								model.setAppointmentTime(format.format(new Date(Long
										.valueOf(json.getJSONObject("appointmentTime")
												.optString("time")))));
								data.add(model);
							}
							// Load more stays on only while a page returned rows and at least ten
							// are loaded. For example, a first page of 8 rows disables it, and a
							// later empty page disables it again.
							mListView.setPullLoadEnable(array.length() != 0 && data.size() >= 10);
							mAdapter.notifyDataSetChanged();
							handleView();
							// The count sent is every row loaded so far, not a server total.
							getActivity().sendBroadcast(new Intent("current.action")
									.putExtra("currentcount", String.valueOf(data.size())));
						} catch (Exception e) {
							e.printStackTrace();
							mAdapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
						// Undoes the increment, so the next load-more asks for the same page
						// again.
						CurrFragment.this.page--;
						Toast.makeText(getActivity(), "获取数据失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void handleView() {
		emptyTv.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 通过预约
	 * 
	 * @param patientId
	 */
	private void CommitData(String patientId) {
		// Keeps the row object, so the success path removes that entry even if indexes shift
		// before the reply.
		final FinishEntity row = data.get(position);
		params2.put("patientId", patientId);
		params2.put("doctorId", Constants.doctorId);
		DoctorNetWorkUtils.getInstance().okAppoint(params2,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						LogUtil.logD("通过预约返回的数据--》" + response);
						try {
							JSONObject json = new JSONObject(response);
							// Both fields must match. Any other reply leaves the row in place with
							// no message, and a missing key throws into the toast below.
							if (json.getString("state").equals("OK")
									&& json.getString("code").equals("200")) {
								Toast.makeText(getActivity(), "通过预约成功",
										Toast.LENGTH_SHORT).show();
								data.remove(row);
								mAdapter.notifyDataSetChanged();
								handleView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "数据失败！",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error) {
						Toast.makeText(getActivity(), "数据失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initView(View rootview) {
		mListView = (XListView) rootview.findViewById(R.id.finish_listview);
		emptyTv = (TextView) rootview
				.findViewById(R.id.fragment_list_empty_hint_tv);
		// Load more starts off; the first page's result decides whether the footer shows.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new FinishAdapter(getActivity(), data, "通过预约");
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's tag is cast to an Integer row index, so any other tag type fails
				// here.
				position = (Integer) v.getTag();
				CommitData(data.get(position).getId());
			}
		});
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		page = 1;
		// Clearing before the fetch makes page 1 replace the list rather than append to it.
		data.clear();
		mAdapter.notifyDataSetChanged();
		getData(page);
		// Runs right after the request starts, so the header and footer stop spinning before the
		// reply arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		page++;
		getData(page);
		onLoad();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
