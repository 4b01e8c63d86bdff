/*
 * Loads the doctor's common prescriptions from the server into a pull-to-refresh XListView, and
 * opens a detail screen when a row is tapped. getCommonRecipeData appends parsed ChildEntity items
 * to getlist, the same list the CommonAdapter was built on, then notifies the adapter. onRefresh
 * clears that list before fetching again, so entries are not duplicated. The request starts in
 * onCreate before initView creates the adapter, which works because Volley delivers the response
 * later on the main thread. A tapped row's fields go to CommonRecipeDetil as intent extras.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.CommonAdapter;
import com.zalvonex.doctor.beans.ChildEntity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.XListView;
import com.zalvonex.doctor.utils.JSONSessionRequest;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用处方
 * 
 */
public class CommonRecipeActivity extends Activity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView common_lv;
	private CommonAdapter adapter;
	/**
	 * Backs the adapter directly. Every change to it must be followed by notifyDataSetChanged.
	 */
	private List<ChildEntity> getlist = new ArrayList<ChildEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);
		getCommonRecipeData();
		initView();
		initTitle();
	}

	private void initView() {
		common_lv = (XListView) findViewById(R.id.common_lv);
		adapter = new CommonAdapter(this, getlist);
		common_lv.setAdapter(adapter);
		// Only pull-to-refresh is enabled, which matches the empty onLoadMore.
		common_lv.setPullLoadEnable(false);
		common_lv.setPullRefreshEnable(true);
		common_lv.setOnItemClickListener(this);
		common_lv.setXListViewListener(this);
	}

	// 请求网络数据
	private void getCommonRecipeData(){
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		// The doctor's id from Constants.doctorId is appended as the last path segment.
		Uri.Builder uriBuild = Uri.parse(
				"http://www.doctorapp.example/mydoctor/app/doctor/getCommonPrescripes/"
		+Constants.doctorId).buildUpon();
		LogUtil.logD("url:"+uriBuild.toString());
		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.logD("---" + response);
				try {
					// If "recipeInfos" is missing, nothing is added and the HUD is still
					// dismissed.
					JSONArray array = response.optJSONArray("recipeInfos");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							ChildEntity beans = new ChildEntity();
							JSONObject json = array.optJSONObject(i);
							beans.setAdapptionSymptom(json.optString("adapptionSymptom"));
							beans.setDepartName(json.optString("departName"));
							beans.setDiseaseName(json.optString("diseaseName"));
							beans.setId(json.optString("id"));
							beans.setDirection(json.optString("direction"));
							
							// Builds one drug string across all recipes. For drugs A (unit g) and
							// B (unit ml), j=0 sets name "A" and unit "g". Then j=1 sets name "A
							// g，B" and unit "ml". Every unit except the last is embedded in
							// drugName, the last unit stays in measurementUnit, and zdrugId ends
							// as the last drug's id.
							JSONArray array1 = json.optJSONArray("recipes");
							for (int j = 0; j < array1.length(); j++) {
								JSONObject json2 = array1.optJSONObject(j);
								String drugs = j == 0 ? "" : beans.getDrugName() + " " + beans.getMeasurementUnit() + "，";
								beans.setMeasurementUnit(json2.optString("measurementUnit"));
								beans.setDrugName(drugs + json2.optJSONObject("zdrug").optString("drugName"));
								beans.setZdrugId(json2.optJSONObject("zdrug").optString("id"));
							}
							
							getlist.add(beans);
						}
						adapter.notifyDataSetChanged();
					}
					mProgressHUD.dismiss();
				} catch (Exception e) {
					mProgressHUD.dismiss();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(CommonRecipeActivity.this, "连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		});
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
		
	}
	
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// XListView counts its header views in the position, so they are subtracted to index
		// getlist. With one header, tapping position 1 opens getlist.get(0).
		position -= common_lv.getHeaderViewsCount();
		Intent intent = new Intent(this,CommonRecipeDetil.class);
		intent.putExtra("adapptionSymptom", getlist.get(position).getAdapptionSymptom());
		intent.putExtra("departName", getlist.get(position).getDepartName());
		intent.putExtra("direction", getlist.get(position).getDirection());
		intent.putExtra("measurementUnit", getlist.get(position).getMeasurementUnit());
		intent.putExtra("drugName", getlist.get(position).getDrugName());
		intent.putExtra("zdrugId",getlist.get(position).getZdrugId());
		startActivity(intent);
	}

	private void initTitle() {
		TextView title_TextView = (TextView) findViewById(R.id.title_person_tv);
		title_TextView.setText("常用处方");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	public void onRefresh() {
		// onLoad runs right after the request is queued, so the refresh header closes before the
		// new data arrives, and the progress HUD covers the wait.
		getlist.clear();
		adapter.notifyDataSetChanged();
		getCommonRecipeData();
		onLoad();
	}
	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Resets both the header and footer states and sets the refresh time label.
	 */
	public void onLoad() {
		common_lv.stopRefresh();
		common_lv.stopLoadMore();
		common_lv.setRefreshTime("刚刚");
	}
}
