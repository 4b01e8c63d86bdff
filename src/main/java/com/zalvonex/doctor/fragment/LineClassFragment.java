/*
 * Lists online-class videos in a pull-to-refresh list. getData sends a Volley GET with a page
 * query, appends the parsed videos to data, and creates the adapter over that list on the first
 * non-empty reply. Refresh resets page to 1 and clears data, load-more advances page, and both
 * reuse getData. Tapping a video sends a play-count request and opens PlayVideoActivity, and the
 * title's right text opens UpLoadVideoActivity.
 */
package com.zalvonex.doctor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.activity.PlayVideoActivity;
import com.zalvonex.doctor.activity.UpLoadVideoActivity;
import com.zalvonex.doctor.adapter.LineClassAdapter;
import com.zalvonex.doctor.beans.LineClassEntity;
import com.zalvonex.doctor.ui.XListView;
import com.zalvonex.doctor.utils.JSONSessionRequest;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineClassFragment extends Fragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Videos from every loaded page in order; once the adapter exists it shows this same list.
	 */
	private List<LineClassEntity> data = new ArrayList<LineClassEntity>();
	public static final String TAG = LineClassFragment.class.getSimpleName();
	private LineClassAdapter adapter;
	private XListView lineClass_lv;
	private int page = 1;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * 创建视图,并将视图返回给Activity
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lineclass_layout, container,
				false);
		// initView must run before getData because the response handler uses lineClass_lv.
		initView(rootView);
		initTitle(rootView);
		getData(page);

		return rootView;
	}

	/**
	 * 初始化View
	 */
	private void initView(final View rootView) {
		lineClass_lv = (XListView) rootView.findViewById(R.id.LineClass_lv);
		lineClass_lv.setOnItemClickListener(this);
		lineClass_lv.setPullRefreshEnable(true);
		// Load-more starts off and is turned on once data holds at least 10 videos.
		lineClass_lv.setPullLoadEnable(false);
		lineClass_lv.setXListViewListener(this);
		lineClass_lv.setOnItemClickListener(this);
	}

	/**
	 * 联网获取，数据处理
	 */
	private void getData(int page) {
		// Local and final, so each request's callbacks dismiss the HUD shown for that request.
		final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "",
				true, false, null);
		Uri.Builder uriBuild = Uri.parse("http://api.doctorapp.example/mydoctor/app/video/getVideoList").buildUpon();
		// The page number goes in as a query parameter, for example page=2 on load-more.
		uriBuild.appendQueryParameter("page", page + "");
		LogUtil.logD("url---->:"+uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.GET, uriBuild
				.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtil.logD(response);
				// Dismissed before the attachment check, so the HUD closes even when the fragment
				// has been left.
				mProgressHUD.dismiss();
				// The fragment was left (its activity is gone): nothing to show.
				if (getActivity() == null)
					return;
				try {
					JSONObject obj = new JSONObject(response);
					JSONObject object = obj.getJSONObject("videos");
					// optJSONArray gives null when resultList is missing, and length() then throws
					// into the catch below.
					JSONArray array = object.optJSONArray("resultList");
					// An empty page shows a toast and leaves the load-more setting and the adapter
					// unchanged.
					if (array.length() == 0) {
						Toast.makeText(getActivity(), "没有数据了",
								Toast.LENGTH_SHORT).show();
					} else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							// uploadTime is parsed as epoch milliseconds; a non-numeric value
							// throws and ends this page, and videos already added stay in data.
							String ulTime = dateFormat.format(new Date(
									new Long(json.optString("uploadTime"))));
							String vedioName = json.optString("vedioName");
							String vedioUrl = json.optString("vedioUrl");
							String playTimes = json.optString("playTimes");
							String id = json.optString("id");
							String description = json
									.optString("description");
							LineClassEntity entity = new LineClassEntity(
									vedioName, description, ulTime, vedioUrl,
									playTimes, id);
							data.add(entity);
						}
						// Based on the running total: after pages of 10 and 4, 14 entries keep
						// load-more enabled.
						if (data.size() >= 10) {
							lineClass_lv.setPullLoadEnable(true);
						} else {
							lineClass_lv.setPullLoadEnable(false);
						}
						// The adapter is built over the data list on the first non-empty page.
						if (adapter == null) {
							adapter = new LineClassAdapter(data, getActivity());
							lineClass_lv.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mProgressHUD.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("initdetail fail.\n" + error.getMessage());
				LineClassFragment.this.page--;
				// getActivity() is null once detached, so the toast is shown only while attached.
				if (getActivity() != null)
					Toast.makeText(getActivity(), "连接服务器失败，请检查您的 网络连接！",
							Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		});
		// Both callbacks run on Volley's main-thread delivery, after the fragment may have changed
		// state.
		VolleyUtil.getInstance(getActivity()).addToRequestQueue(strRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position -= lineClass_lv.getHeaderViewsCount();
		// The play-count request is sent without waiting for it; the player opens right away.
		UploadVideoPlayCount(data.get(position).getId());
		Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
		intent.putExtra("videourl", data.get(position).getVedioUrl());
		intent.putExtra("videotitle", data.get(position).getVedioName());
		intent.putExtra("id", data.get(position).getId());
		// Request code 1; onActivityResult only forwards to super.
		startActivityForResult(intent, 1);

	}

	private void UploadVideoPlayCount(String id) {
		final Uri.Builder uriBuild = Uri.parse(
				"http://api.doctorapp.example/mydoctor/app/video/setVideoPlayTimes/" + id).buildUpon();
		LogUtil.logD("url:" + uriBuild.toString() + id);
		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild
				.toString(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The reply is only logged, and the list's play counts are not updated.
				LogUtil.logD("---"+ response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				if (getActivity() != null)
					Toast.makeText(getActivity(), "连接服务器失败，请检查网络连接！",
							Toast.LENGTH_SHORT).show();
			}
		});
		VolleyUtil.getInstance(getActivity()).addToRequestQueue(jsonRequest);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化标题
	 * 
	 * @param rootview
	 *            根视图
	 */
	private void initTitle(View rootview) {
		TextView title = (TextView) rootview.findViewById(R.id.title_person_tv);
		title.setText("在线课堂");
		TextView title_right = (TextView) rootview
				.findViewById(R.id.title_right_tv);
		title_right.setText("上传");
		title_right.setTextSize(15.0f);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is not reloaded when the upload screen returns.
				startActivity(new Intent(getActivity(),
						UpLoadVideoActivity.class));
			}
		});
		ImageView backImg = (ImageView) rootview
				.findViewById(R.id.title_back_img);
		// Hidden, and its listener does nothing.
		backImg.setVisibility(View.INVISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		page = 1;
		data.clear();
		// The adapter is null until the first non-empty page arrives, hence the check.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		getData(page);
		// The indicators stop right away, without waiting for the reply.
		onLoad();

	}

	@Override
	public void onLoadMore() {

		// Advanced before the request. A failed request takes it back, so the page is asked again.
		page++;
		getData(page);
		onLoad();
	}

	/**
	 * Shared by refresh and load-more: stops both indicators and sets a fixed refresh-time label.
	 */
	private void onLoad() {
		lineClass_lv.stopRefresh();
		lineClass_lv.stopLoadMore();
		lineClass_lv.setRefreshTime("刚刚");

	}

}
