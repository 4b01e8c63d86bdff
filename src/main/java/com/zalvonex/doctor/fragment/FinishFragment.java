/*
 * Lists the appointments that getOkAppoints returns for the doctor in Constants.doctorId, page by
 * page, and lets a button on each row send finishAppoint for that row's patient. Each reply
 * appends rows to data. A pull-down clears the list and reloads page 1, and a pull-up asks for the
 * next page. The button's tag gives the row index, which is saved in position. That index picks
 * the patient id and the row that is removed once the server confirms.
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
 * 完成就诊
 * 
 */
public class FinishFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	public static final String ARGUMENT = "argument";
	/**
	 * Shared by the adapter, the loader and the finish callback; each confirmed finish removes one
	 * row from it.
	 */
	private ArrayList<FinishEntity> data = new ArrayList<FinishEntity>();
	/**
	 * Formats the appointment time from epoch milliseconds in the device's default time zone and
	 * locale.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String patientId;
	private FinishAdapter mAdapter;
	private int page = 1;
	/**
	 * The row index of the last tapped button; CommitData keeps the row at that index for its reply.
	 */
	private int position;
	private TextView emptyTv;
	/**
	 * Query for the list, doctorId and page, overwritten on every getData call.
	 */
	Map<String, Object> params1 = new HashMap<String, Object>();
	/**
	 * Body for finishAppoint, patientId and doctorId, overwritten on each commit.
	 */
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
		// page here is the parameter; onFailure lowers the field of the same name by one.
		params1.put("page", page);
		DoctorNetWorkUtils.getInstance().getOkAppoints(params1,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						LogUtil.logD("--完成就诊显示的数据---" + response);
						mProgressHUD.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(response);
							JSONArray array = jsonObj
									.getJSONArray("appoints");
							if (array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {
									FinishEntity model = new FinishEntity();
									JSONObject json = array.optJSONObject(i);

									// getJSONObject throws if patient or appointmentTime is
									// missing; the catch below then shows the failure toast and
									// keeps the rows added so far.
									JSONObject json1 = json
											.getJSONObject("patient");
									model.setName(json1.optString("name"));
									model.setId(json1.optString("id"));
									model.setRemark(json.optString("remark"));
									JSONObject json2 = json
											.getJSONObject("appointmentTime");
									// time is read as a string and parsed as epoch milliseconds; a
									// non-numeric value throws NumberFormatException, which the
									// same catch handles.
									String time = format.format(new Date(Long
											.valueOf(json2.optString("time"))));
									model.setAppointmentTime(time);
									data.add(model);
								}
								// The check counts all rows loaded so far, not just this page: 10
								// rows from page 1 turn load-more on, and it stays on through
								// later pages until a reply with no rows turns it off.
								if (data.size() >= 10) {
									mListView.setPullLoadEnable(true);
								} else {
									mListView.setPullLoadEnable(false);
								}
								mAdapter.notifyDataSetChanged();
								handleView();

							} else {
								mProgressHUD.dismiss();
								// An empty reply means there is nothing further to load.
								mListView.setPullLoadEnable(false);
								handleView();
							}
						} catch (Exception e) {
							e.printStackTrace();
							mProgressHUD.dismiss();
							mAdapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
						FinishFragment.this.page--;
						Toast.makeText(getActivity(), "获取数据失败！",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * Shows the hint text only when no rows are loaded, keeping pull-down on so the list can be
	 * reloaded.
	 */
	private void handleView() {
		if (data.size() == 0) {
			emptyTv.setVisibility(View.VISIBLE);
			mListView.setPullRefreshEnable(true);
		} else {
			emptyTv.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 完成就诊数据上传
	 * 
	 * @param patientId
	 */
	private void CommitData(String patientId) {
		final FinishEntity row = data.get(position);
		params2.put("patientId", patientId);
		params2.put("doctorId", Constants.doctorId);
		DoctorNetWorkUtils.getInstance().finishAppoint(params2,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						LogUtil.logD("完成就珍返回的数据--》" + response);
						try {
							JSONObject json = new JSONObject(response);

							String state = json.getString("state");
							String code = json.getString("code");
							// Both fields are required; getString throws when either is missing,
							// which leads to the catch and its failure toast.
							if (state.equals("OK") && code.equals("200")) {
								Toast.makeText(getActivity(), "完成就诊成功",
										Toast.LENGTH_SHORT).show();
								// Removes the row this request was sent for, wherever it is now.
								data.remove(row);
								mAdapter.notifyDataSetChanged();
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
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new FinishAdapter(getActivity(), data);
		mListView.setAdapter(mAdapter);
		mAdapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is set by the adapter and must be an Integer index into data.
				position = (Integer) v.getTag();
				patientId = data.get(position).getId();
				if (patientId != null) {
					CommitData(patientId);
				}

			}
		});
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		page = 1;
		// Cleared before the reply arrives, so only the fresh page-1 rows appear.
		data.clear();
		mAdapter.notifyDataSetChanged();
		getData(page);
		// onLoad closes the pull header and footer right after the request is queued, so the
		// ProgressHUD shows the wait.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		page++;
		// A failed request lowers page again in onFailure, so the next pull-up retries the same
		// page.
		getData(page);
		onLoad();

	}

	/**
	 * Stops both pull states and labels the last refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
