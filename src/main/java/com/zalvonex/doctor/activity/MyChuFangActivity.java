/*
 * Menu of five prescription buttons. Four of them open other screens with no extras. The
 * buychufang button queues a request for the recipes bought by Constants.doctorId and then builds
 * a full-screen popup list. The response handler fills data, binds a new BuyAdapter to that
 * popup's list and shows the popup. Volley delivers responses on the main thread after the click
 * handler returns, so popupWindow, view and buy_lv are already set when the handler uses them.
 * Tapping a row opens RecipeDetails with that entry's fields.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.BuyAdapter;
import com.zalvonex.doctor.beans.CollectRecipelEntity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.JSONSessionRequest;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的处方界面
 */
public class MyChuFangActivity extends Activity implements View.OnClickListener {
	private Button yikaichufang_btn, buy_btn, Mycollect_btn, sell_btn,
			commonrecipl_btn;

	/**
	 * Recreated on every buy click by GetBuyPopupwindows, together with view and buy_lv.
	 */
	private PopupWindow popupWindow;

	private View view;

	private ListView buy_lv;

	private BuyAdapter adapter;

	/**
	 * Filled by the buy response and read by index from the popup's item click handler, so row
	 * positions must match list order.
	 */
	private List<CollectRecipelEntity> data = new ArrayList<CollectRecipelEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mychufang);

		initTitle();
		initView();
	}

	private void initView() {
		buy_btn = (Button) findViewById(R.id.buychufang);
		buy_btn.setOnClickListener(this);
		yikaichufang_btn = (Button) findViewById(R.id.yikaichufang);
		yikaichufang_btn.setOnClickListener(this);
		Mycollect_btn = (Button) findViewById(R.id.wodshoucang);
		Mycollect_btn.setOnClickListener(this);

		sell_btn = (Button) findViewById(R.id.chushouchufang);
		sell_btn.setOnClickListener(this);
		commonrecipl_btn = (Button) findViewById(R.id.common_recipl);
		commonrecipl_btn.setOnClickListener(this);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_person_tv)).setText("我的处方");

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yikaichufang:
			jump(YiKaiChuFangActivity.class);
			break;
		case R.id.buychufang:
			// The request only goes into the queue here; the popup built on the next line is shown
			// later, and only if the response parses.
			getData();
			GetBuyPopupwindows();
			break;
		case R.id.chushouchufang:
			jump(SellRecipActivity.class);
			break;
		case R.id.wodshoucang:
			jump(MyCollectActivity.class);
			break;
		case R.id.common_recipl:
			jump(CommonRecipeActivity.class);
			break;
		default:
			break;
		}
	}

	private void getData() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);

		// The doctor id is appended as the last path segment of the request URL.
		Uri.Builder uriBuild = Uri
				.parse("http://www.doctorapp.example/mydoctor/app/recipeInfo/getBuyedRecipeInfo/"
						+ Constants.doctorId).buildUpon();
		LogUtil.logD("url:" + uriBuild.toString() + Constants.doctorId);
		JSONSessionRequest jsonRequest = new JSONSessionRequest(
				uriBuild.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.logD("---" + response);
						mProgressHUD.dismiss();
						// Cleared before refilling so that opening the popup again does not
						// duplicate earlier entries.
						data.clear();
						try {
							// If recipeInfos is missing, optJSONArray returns null and the length
							// call throws. The catch below absorbs that and only hides the
							// progress HUD, so the popup never appears.
							JSONArray array = response
									.optJSONArray("recipeInfos");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json2 = array.optJSONObject(i);
								String id = json2.optString("id");
								String price = json2.optString("price");
								String diseaseName = json2
										.optString("diseaseName");
								String direction = json2.optString("direction");
								String adapptionSymptom = json2
										.optString("adapptionSymptom");
								// This five-argument constructor takes no favorite time, unlike
								// the six-argument form used by the collection screen.
								CollectRecipelEntity entity = new CollectRecipelEntity(
										adapptionSymptom, direction,
										diseaseName, id, price);
								data.add(entity);
							}
							adapter = new BuyAdapter(data, MyChuFangActivity.this);
							buy_lv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Showing happens only after a successful parse, so an empty array
							// still opens an empty popup.
							popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
						} catch (Exception e) {
							mProgressHUD.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil.logD("next fail.\n" + arg0.getMessage());
						// On a network error the user sees a toast, the HUD closes, and the popup
						// built in the click handler is never shown.
						Toast.makeText(MyChuFangActivity.this, "连接服务器失败，请检查网络连接！", Toast.LENGTH_SHORT)
								.show();
						mProgressHUD.dismiss();

					}
				});
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);

	}

	@SuppressWarnings("deprecation")
	private void GetBuyPopupwindows() {
		popupWindow = new PopupWindow(this);
		view = LayoutInflater.from(this).inflate(R.layout.buy_popup, null);
		popupWindow.setContentView(view);

		buy_lv = (ListView) view.findViewById(R.id.buy_listview);

		((TextView) view.findViewById(R.id.title_person_tv)).setText("已购买处方");

		ImageView backImg = (ImageView) view.findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The exit style is set just before dismissing, so the close plays the right-fade
				// animation rather than the entrance style set further down.
				popupWindow.setAnimationStyle(R.style.DissAnimationRightFade);
				popupWindow.dismiss();
			}
		
		});

		// With no alpha byte this ARGB color is fully transparent. Giving the popup a background
		// drawable is what lets the outside-touch and back-key dismissal take effect.
		ColorDrawable background = new ColorDrawable(0xffffff);
		popupWindow.setBackgroundDrawable(background);

		popupWindow.setContentView(view);

		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);

		// 设置播放动画
		popupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);

		// Focusable so that the back key and list taps go to the popup instead of the activity
		// underneath.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		buy_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The plain ListView has no header rows here, so position indexes data directly.
				String detailid = data.get(position).getId();
				String adapptionSymptom = data.get(position)
						.getAdapptionSymptom();
				String direction = data.get(position).getDirection();
				String diseaseName = data.get(position).getDiseaseName();
				String price = data.get(position).getPrice();
				Intent intent = new Intent(MyChuFangActivity.this,
						RecipeDetails.class);
				intent.putExtra("id", detailid);
				intent.putExtra("adapptionSymptom", adapptionSymptom);
				intent.putExtra("direction", direction);
				intent.putExtra("diseaseName", diseaseName);
				intent.putExtra("price", price);
				startActivity(intent);
			}
		});
	}

	/**
	 * 页面跳转
	 * 
	 * @param cls 目标页面
	 */
	private void jump(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
}
