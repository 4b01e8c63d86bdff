/*
 * Shows the user's favorite recipes as pages in an XListView that supports pull-to-refresh and
 * load-more. getData sends Constants.userid and a page number, parses each favorites entry, and
 * appends the entries to data, which the adapter shares. page is shared state: refresh resets it
 * to 1 and clears data, load-more raises it, and a failed request lowers it again. Tapping a row
 * opens RecipeDetails with that favorite's fields.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.MyCollectAdapter;
import com.zalvonex.doctor.beans.CollectRecipelEntity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.XListView;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */

@ContentView(R.layout.mycollect_layout)
public class MyCollectActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.mycollect_listview)
	private XListView xliView;

	private TextView emptyView;

	private ArrayList<CollectRecipelEntity> data = new ArrayList<CollectRecipelEntity>();
	private MyCollectAdapter adapter;

	/**
	 * One-based page number; the current value is what the next request asks for.
	 */
	private int page = 1;

	/**
	 * Turns the millisecond timestamp string from favoriteTime into minute-precision text; the
	 * value must be a decimal number of milliseconds for Long.valueOf.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * One map is reused, so each request overwrites userId and page instead of adding keys.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// xUtils sets the layout named in @ContentView and fills @ViewInject fields. This must
		// come before initView, whose findViewById calls depend on that layout.
		ViewUtils.inject(this); // 注入视图
		
		// Must come before getData, because the response handler calls adapter and xliView.
		initView();   // 初始化视图
		
		getData(page);   // 获取收藏处方
		
		initTitle();   // 初始化标题栏
	}

	// 获取收藏处方
	private void getData(int page2) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
	
		// 请求参数
		params.put("userId", Constants.userid);
		params.put("page", page2);
		
		//————————————调用网络接口获取处方收藏————————————
		DoctorNetWorkUtils.getInstance().MyCollect(params,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						LogUtil.logD(response);
						mProgressHUD.dismiss();

						try {
							JSONObject object = new JSONObject(response);
							// getJSONArray throws JSONException when the key is absent; the catch
							// below only prints it, so nothing is added.
							JSONArray array = object.getJSONArray("favorites");

							if (array.length() == 0) {
								mProgressHUD.dismiss();
								// handleView swaps in the empty hint only when data as a whole is
								// empty, so an empty later page keeps earlier rows visible and
								// only shows the toast.
								handleView();
								Toast.makeText(MyCollectActivity.this, "没有数据了",
										Toast.LENGTH_SHORT).show();
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json1 = array.optJSONObject(i);
									String favoriteTime = json1
											.optString("favoriteTime");
									favoriteTime = format.format(new Date(Long
											.valueOf(favoriteTime)));
									JSONObject json2 = json1
											.optJSONObject("recipeInfo");
									String id = json2.optString("id");
									String price = json2.optString("price");
									String diseaseName = json2
											.optString("diseaseName");
									String direction = json2
											.optString("direction");
									String adapptionSymptom = json2
											.optString("adapptionSymptom");
									CollectRecipelEntity entity = new CollectRecipelEntity(
											favoriteTime, adapptionSymptom,
											direction, diseaseName, id, price);
									data.add(entity);
								}
								adapter.notifyDataSetChanged();
								// The check uses the total row count, not the size of this page.
								// For example, 7 rows after page 1 turns load-more off, while 10
								// or more keeps it on.
								if (data.size() >= 10) {
									xliView.setPullLoadEnable(true);
								} else {
									xliView.setPullLoadEnable(false);
								}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error) {
						mProgressHUD.dismiss();
						// Undoes the increment from onLoadMore so that a retry asks for the same
						// page; after a failed first load page drops to 0, and the next load-more
						// asks for page 1 again.
						page--;
					}
				});
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		// 下拉刷新 上拉加载更多
		xliView = (XListView) findViewById(R.id.mycollect_listview);
		emptyView = (TextView) findViewById(R.id.fragment_list_empty_hint_tv);
		xliView.setPullLoadEnable(true);
		// Replaces the list made by the field initializer. The adapter is bound to this instance,
		// so later code must change data in place rather than reassign it.
		data = new ArrayList<CollectRecipelEntity>();
		adapter = new MyCollectAdapter(data, this);
		xliView.setAdapter(adapter);
		xliView.setXListViewListener(this);

		xliView.setOnItemClickListener(this);
	}

	/**
	 * 当数据为空时显示空的背景界面
	 */
	private void handleView() {
		if (data.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			xliView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			xliView.setVisibility(View.VISIBLE);

		}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		((TextView) findViewById(R.id.title_person_tv)).setText("处方收藏");

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		
		// 页码重置为1
		page = 1;
		// 清空数据
		data.clear();
		// Clearing and notifying before the request makes the reply replace the old rows instead
		// of adding to them.
		adapter.notifyDataSetChanged();
		// 请求处方
		getData(page);
		// 结束刷新状态
		onLoad();
	}

	// 结束刷新和加载状态
	private void onLoad() {

		xliView.stopRefresh();
		xliView.stopLoadMore();
		// Shows a fixed "just now" label rather than a real timestamp.
		xliView.setRefreshTime("刚刚");
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		
		LogUtil.logD("onLoadMore-----------" + page);
		// Incremented before the request; onFailure decrements it if the request fails.
		page++;
		getData(page);
		onLoad();
	}

	/**
	 * 点击对应条目进行处方详情查看
	 */
	@Override

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// XListView counts its header views in position, so they are subtracted to index data;
		// with one header, a tap on row 1 reads data entry 0.
		position -= xliView.getHeaderViewsCount();
		String detailid = data.get(position).getId();
		String adapptionSymptom = data.get(position).getAdapptionSymptom();
		String direction = data.get(position).getDirection();
		String diseaseName = data.get(position).getDiseaseName();
		String price = data.get(position).getPrice();
		Intent intent = new Intent(MyCollectActivity.this,
				RecipeDetails.class);
		intent.putExtra("id", detailid);
		intent.putExtra("adapptionSymptom", adapptionSymptom);
		intent.putExtra("direction", direction);
		intent.putExtra("diseaseName", diseaseName);
		intent.putExtra("price", price);
		startActivity(intent);
	}
}
