/*
 * Shows the doctor's finished appointments for today in a pull-to-refresh list, fetched page by
 * page from the server and filtered on the client by date. onCreateView wires the XListView and
 * adapter through initView, then requests page 1 through initData. Each response's appointments
 * are formatted and kept only if the formatted time contains today's date, which onStart stores in
 * time, and are appended to the list the adapter shares. onRefresh restarts from page 1 with an
 * emptied list, onLoadMore asks for the next page, and a failed request rolls the page counter
 * back.
 */
package com.zalvonex.doctor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class YetFragment extends Fragment implements XListView.IXListViewListener {

	private TextView empty;
	private XListView listView;
	/**
	 * The adapter holds this same list object, so rows are added or cleared here and then shown
	 * with notifyDataSetChanged.
	 */
	private ArrayList<CurrEntity> data = new ArrayList<CurrEntity>();
	private YetAdapter adapter;
	/**
	 * Today's date as yyyy-MM-dd, set in onStart and matched against each appointment's formatted
	 * time.
	 */
	String time;
	/**
	 * Its output starts with the yyyy-MM-dd date, so it contains the date string from getToday();
	 * for example "2015-03-02 09:30" contains "2015-03-02".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * The next page to request, starting at 1. onLoadMore raises it before the request and
	 * onFailure lowers it again, so a failed page 3 leaves it at 2 and the next load-more asks for
	 * page 3 again.
	 */
	private int page = 1;
	/**
	 * This one map is reused for every request, and both keys are overwritten on each call.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.lay3, container, false);
		initView(rootview);
		initData(page);
		return rootview;
	}

	@Override
	public void onStart() {
		super.onStart();
		time = getToday();
	}

	private void initView(View rootview) {
		empty = (TextView) rootview
				.findViewById(R.id.fragment_list_empty_hint_tv);
		listView = (XListView) rootview.findViewById(R.id.dayrenshu_listview);
		// Load-more stays off until a response turns it on.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		adapter = new YetAdapter(getActivity(), data);
		listView.setAdapter(adapter);
	}

	private void initData(int count) {
		// One progress dialog per request, dismissed in every callback path.
		final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "",
				true, false, null);
		params.put("doctorId", Constants.doctorId);
		params.put("page", count);
		DoctorNetWorkUtils.getInstance().getFinishAppoints(params,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						mProgressHUD.dismiss();
						LogUtil.logD("----今日的人数列表----" + response);
						try {
							JSONObject json1 = new JSONObject(response);
							JSONArray array = json1.getJSONArray("appoints");
							// A missing patient, remark or appointmentTime field throws and ends
							// this loop, but rows already appended stay in data.
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.optJSONObject(i);
								JSONObject json2 = json
										.getJSONObject("patient");
								String patientName = json2
										.optString("name");
								JSONObject json3 = null;
								String remark = json.getString("remark");
								// appointmentTime.time holds epoch milliseconds as a string, and
								// Long.valueOf throws on anything else; that lands in the catch
								// below.
								json3 = json.getJSONObject("appointmentTime");
								String appointmentTime = format
										.format(new Date(Long.valueOf(json3
												.getString("time"))));
								// 只保留今日的预约
								if (appointmentTime
										.contains(time)) {
									CurrEntity model = new CurrEntity(
											patientName, appointmentTime,
											remark);
									data.add(model);
								}

							}

							// Load-more turns on only once the collected rows from all pages reach
							// ten, and off at an empty page.
							if (array.length() != 0 && data.size() >= 10) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
							handlerEmpty();

						} catch (Exception e) {
							// Rows parsed before the error are still shown, but the empty hint is
							// not updated on this path.
							e.printStackTrace();
							mProgressHUD.dismiss();
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
						// Undoes the increment from onLoadMore. After a failed refresh the counter
						// drops from 1 to 0, and the next load-more asks for page 1.
						page--;
					}

				});
	}

	public String getToday() {
		Date date = new Date(System.currentTimeMillis());
		// Uses the device's default time zone, the same one format uses, so both strings agree on
		// the day.
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
		String time = sp.format(date);
		LogUtil.logD("-----今日时间----" + time);
		return time;
	}

	/**
	 * 作用：如果list无数据，显示一个空的view
	 */
	private void handlerEmpty() {
		// Shows the hint only when no row from any page passed the date filter.
		if (data.size() == 0) {
			empty.setVisibility(View.VISIBLE);
			listView.setPullRefreshEnable(true);
		} else {
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止下拉刷新和加载更多效果
	 */
	private void onLoad() {
		// Called right after initData starts its request, so the pull indicators stop without
		// waiting for the response.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	// 刷新
	@Override
	public void onRefresh() {
		page = 1;
		// The list is cleared before the request so that page 1 does not append to old rows.
		data.clear();
		adapter.notifyDataSetChanged();
		initData(page);
		onLoad();

	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Raised before the request. onFailure lowers it if the request fails.
		page++;
		initData(page);
		onLoad();

	}

}
