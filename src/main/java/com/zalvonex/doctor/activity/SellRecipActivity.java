/*
 * Lists the prescriptions this doctor currently has for sale. onCreate must call initView before
 * getSellData, because the response listener appends to list and notifies adapter, and initView
 * binds that adapter to the same list. getSellData fetches the records for Constants.doctorId and
 * turns each into a ChildEntity with a formatted creation time. The ListView refreshes once, after
 * all records are added.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.SellAdapter;
import com.zalvonex.doctor.beans.ChildEntity;
import com.zalvonex.doctor.config.Constants;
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

/**
 * 正在出售的处方
 */

public class SellRecipActivity extends Activity {
	
	private ListView sell_lv;
	private SellAdapter adapter;
	
	/**
	 * Backing list shared with SellAdapter. Entries are only appended, never cleared, and they
	 * appear only after notifyDataSetChanged.
	 */
	private List<ChildEntity> list = new ArrayList<ChildEntity>();
	/**
	 * Formats epoch milliseconds in the device time zone to minute precision.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_layout);
		initView();
		initTitle();
		getSellData();
	}
	
	
	/**
	 * 获取正在出售的处方信息
	 */
	private void getSellData() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this,"", true, false, null);
		// The doctor id is appended as the last path segment.
		Uri.Builder uriBuild = Uri.parse("http://www.clinic.example/mydoctor/app/doctor/getPrescripeSelling/" + Constants.doctorId ).buildUpon();
		LogUtil.logD("url:"+uriBuild.toString() + Constants.doctorId);

		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.logD("---" + response);
				// Dismissed before parsing, so the HUD closes even if parsing throws.
				mProgressHUD.dismiss();
				try {
					// If "recipeInfos" is missing, optJSONArray returns null and length() throws.
					// The catch then leaves the list empty with no message.
					JSONArray array = response.optJSONArray("recipeInfos");
					for(int i = 0;i < array.length(); i++){
						JSONObject json = array.optJSONObject(i);
						ChildEntity entity = new ChildEntity();
						entity.setDepartName(json.optString("departName"));
						entity.setDiseaseName(json.optString("diseaseName"));
						// createAt must be a millisecond timestamp string. A non-numeric value
						// throws, which ends the loop in the catch before notifyDataSetChanged
						// runs.
						entity.setCreateAt(format.format(new Date(Long.valueOf(json.optString("createAt")))));
						entity.setPrice(json.optString("price"));
						list.add(entity);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					mProgressHUD.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(SellRecipActivity.this, "连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		});
		// The JSON request goes through the shared VolleyUtil queue, so onResponse runs on the
		// main thread.
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}
	
	

	private void initView(){
		sell_lv = (ListView) findViewById(R.id.sell_lv);
		adapter = new SellAdapter(this, list);
		sell_lv.setAdapter(adapter);
		
	}
	
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("正在出售的处方");
		
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
