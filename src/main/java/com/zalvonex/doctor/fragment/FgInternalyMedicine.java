/*
 * Shows a paged grid of recipes for one department and opens RecipeDetails for the tapped recipe.
 * The department id comes from the fragment arguments and is sent with the page number through
 * DoctorNetWorkUtils. Each reply's recipeInfos rows are appended to data, which the grid adapter
 * shows. Pulling down clears the rows and starts again at page 1; pulling up asks for the next
 * page. The page field moves before each request and moves back when the request fails.
 */
package com.zalvonex.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.activity.RecipeDetails;
import com.zalvonex.doctor.adapter.GridViewAdapter;
import com.zalvonex.doctor.beans.RecipelEntity;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FgInternalyMedicine extends Fragment implements
		AdapterView.OnItemClickListener {
	private PullToRefreshGridView pullGridView;
	public static final String BUNDLE_TITLE = "title";
	/**
	 * Every successful reply appends to this list, and only a pull-down clears it, so rows from
	 * earlier pages stay in place.
	 */
	public ArrayList<RecipelEntity> data = new ArrayList<RecipelEntity>();
	private String mDepartId;
	private GridViewAdapter adapter;
	/**
	 * Numbered from 1. The getdata parameter of the same name hides this field, so the failure
	 * callback reaches it through FgInternalyMedicine.this.
	 */
	private int page = 1;
	/**
	 * Reused for every request; each getdata call overwrites both keys before sending.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * The department id, kept under BUNDLE_TITLE, is sent as the departId request parameter.
	 */
	public static FgInternalyMedicine newInstance(String departId) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, departId);
		FgInternalyMedicine fragment = new FgInternalyMedicine();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments, mDepartId stays null and is put into the request map as null.
			mDepartId = arguments.getString(BUNDLE_TITLE);
		}
		View rootview = inflater.inflate(R.layout.internalymedicine, container,
				false);
		initView(rootview);
		// A view made again over rows kept from before shows them; only an empty list loads, from
		// its first page.
		if (data.isEmpty())
			getdata(page = 1);
		return rootview;
	}

	private void initView(View rootview) {
		pullGridView = (PullToRefreshGridView) rootview
				.findViewById(R.id.internaly_gridview);
		// BOTH turns on pull-down and pull-up together.
		pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new GridViewAdapter(data, getActivity());
		pullGridView.setAdapter(adapter);
		pullGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Rows are cleared before the reply arrives, so the grid is empty while
						// page 1 loads.
						data.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						getdata(page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The page number advances before the request; a failed request takes it
						// back.
						page++;
						getdata(page);
					}
				});
		pullGridView.setOnItemClickListener(this);
	}

	private void getdata(int page) {
		params.put("page", page);
		params.put("departId", mDepartId);
		final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "",
				true, false, null);
		DoctorNetWorkUtils.getInstance().getRecipeInfosByDepartId(params,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						// The refresh indicator stops before parsing, so it closes even when
						// parsing fails.
						mProgressHUD.dismiss();
						pullGridView.onRefreshComplete();
						try {
							JSONObject object = new JSONObject(response);
							// getJSONArray throws when recipeInfos is missing, which leads to the
							// catch with no rows added.
							JSONArray array = object
									.getJSONArray("recipeInfos");

							LogUtil.logD("" + object);
							if (array.length() != 0) {
								for (int i = 0; i < array.length(); i++) {

									JSONObject json = array.getJSONObject(i);
									String id = json.optString("id");
									// getString throws when a field is missing. Parsing then
									// stops, and items already added in this loop stay in data
									// and are shown.
									String diseaseName = json
											.getString("diseaseName");
									String adapptionSymptom = json
											.getString("adapptionSymptom");
									String direction = json.getString("direction");
									String price = json.getString("price");
									RecipelEntity model = new RecipelEntity(diseaseName, adapptionSymptom,
																			direction,id,price);
									data.add(model);
								}
								adapter.notifyDataSetChanged();
							} else {
								mProgressHUD.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
							mProgressHUD.dismiss();
							pullGridView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error) {
						// Trace: a pull-up from page 2 asks for page 3; if that fails, page drops
						// back to 2 and the next pull-up asks for page 3 again. After a failed
						// page-1 load, page reaches 0, so the next pull-up asks for page 1.
						FgInternalyMedicine.this.page--;
						mProgressHUD.dismiss();	
						pullGridView.onRefreshComplete();	
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes data directly, with no header rows to subtract.
		String detailid = data.get(position).getId();
		String adapptionSymptom = data.get(position).getAdapptionSymptom();
		String direction = data.get(position).getDirection();
		String diseaseName = data.get(position).getDiseaseName();
		String price = data.get(position).getPrice();
		jump(RecipeDetails.class,detailid,adapptionSymptom,direction,diseaseName,price);

	}

	/**
	 * Passes the row's fields as string extras named after the reply's JSON keys; id is the
	 * recipe's id field.
	 */
	private void jump(Class<?> cls,String id,String adapptionSymptom,String direction,
							String diseaseName,String price) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtra("id", id);
		intent.putExtra("adapptionSymptom",adapptionSymptom);
		intent.putExtra("direction",direction);
		intent.putExtra("diseaseName",diseaseName);
		intent.putExtra("price",price);
		startActivity(intent);
	}

}
