/*
 * Shows the prescriptions the current doctor has already issued. On creation it sets up the title
 * bar and the list, then fetches the doctor's prescriptions from the server and fills the list
 * that backs the adapter. Each server record becomes one ChildEntity with its timestamps formatted
 * and its drugs joined into one string. Tapping a row passes that entity's fields as extras to
 * RecipeDetails. The list is shared by the adapter, the response callback and the click handler,
 * so initView must run before getPrescripeds adds to it.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.YikaiAdapter;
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
 * 已开处方
 */
public class YiKaiChuFangActivity extends Activity {

	private ListView mainlistview;
	private YikaiAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference; the response callback appends to it and the
	 * click handler reads it by position, so ListView positions equal indices here.
	 */
	List<ChildEntity> list = new ArrayList<ChildEntity>();

	//将毫秒转换为日期	 
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.yikai_layout);
		initTitle();
		// initView runs before the request so that adapter exists when the response callback calls
		// notifyDataSetChanged on it.
		initView();
		getPrescripeds();
	}

	private void getPrescripeds() {
		// The progress dialog stays up until the success callback or the error callback dismisses
		// it.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false,
				null);
		// The doctor id from Constants is appended as the last path segment of the request URL.
		Uri.Builder uriBuild = Uri.parse(
				"http://www.doctor-service.example/mydoctor/app/doctor/getPrescripeds/" + Constants.doctorId).buildUpon();
		LogUtil.logD("url:" + uriBuild.toString() + Constants.doctorId);
		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.logD("---" + response);
						mProgressHUD.dismiss();
						try {
							// Each element of recipeInfos becomes one row. An exception on any
							// element, such as Long.valueOf failing on a missing or non-numeric
							// createAt, ends the loop, and rows added before it stay in the list.
							JSONArray recipeInfos = response.optJSONArray("recipeInfos");
							for (int i = 0; i < recipeInfos.length(); i++) {
								JSONObject json = recipeInfos.optJSONObject(i);
								ChildEntity ce = new ChildEntity();
								ce.setAdapptionSymptom(json.optString("adapptionSymptom"));
								ce.setDepartName(json.optString("departName"));
								ce.setDiseaseName(json.optString("diseaseName"));
								// createAt and updateAt arrive as epoch-millisecond strings and
								// are stored already formatted with the yyyy-MM-dd HH:mm pattern
								// in the device time zone.
								ce.setCreateAt(format.format(new Date(Long.valueOf(json.optString("createAt")))));
								ce.setUpdateAt(format.format(new Date(Long.valueOf(json.optString("updateAt")))));
								ce.setId(json.optString("id"));
								ce.setPrice(json.optString("price"));
								ce.setDirection(json.optString("direction"));

								JSONArray recipes = json.optJSONArray("recipes");
								for (int j = 0; j < recipes.length(); j++) {
									JSONObject json_child = recipes.optJSONObject(j);
									// Folds the recipes into one string. With drugs A (unit x)
									// then B (unit y): j=0 gives drugName "A"; j=1 gives "A x，B",
									// and measurementUnit ends as "y". The last drug's unit is
									// therefore kept only in measurementUnit.
									String drugs = j == 0 ? "" : ce.getDrugName() + " " + ce.getMeasurementUnit() + "，";
									ce.setMeasurementUnit(json_child.optString("measurementUnit"));
									ce.setDrugName(drugs + json_child.optJSONObject("zdrug").optString("drugName"));
								}
								list.add(ce);
								// Notifying after every add makes rows appear one by one as
								// entries are parsed.
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							mProgressHUD.dismiss();
						}

					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(YiKaiChuFangActivity.this, "连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT)
						.show();
				mProgressHUD.dismiss();
			}
		});
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}

	private void initView() {
		mainlistview = (ListView) findViewById(R.id.expand_lv);
		adapter = new YikaiAdapter(this, list);
		mainlistview.setAdapter(adapter);

		/**
		 * 点击查看已开处方详情
		 */
		mainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the clicked position, used directly as the index into list; every field
				// of that entity is copied into an extra for the detail screen.
				Intent intent = new Intent(YiKaiChuFangActivity.this,
						RecipeDetails.class);
				intent.putExtra("adapptionSymptom", list.get(arg2).getAdapptionSymptom());
				intent.putExtra("id", list.get(arg2).getId());
				intent.putExtra("createAt", list.get(arg2).getCreateAt());
				intent.putExtra("departName", list.get(arg2).getDepartName());
				intent.putExtra("direction", list.get(arg2).getDirection());
				intent.putExtra("diseaseName", list.get(arg2).getDiseaseName());
				intent.putExtra("measurementUnit", list.get(arg2).getMeasurementUnit());
				intent.putExtra("price", list.get(arg2).getPrice());
				intent.putExtra("drugName", list.get(arg2).getDrugName());
				intent.putExtra("updateAt", list.get(arg2).getUpdateAt());
				startActivity(intent);
			}

		});

	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("已开处方");
		ImageView img = (ImageView) findViewById(R.id.title_back_img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back image only closes this screen.
				finish();
			}
		});
	}

}
