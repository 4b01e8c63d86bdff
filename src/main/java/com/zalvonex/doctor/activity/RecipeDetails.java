/*
 * Shows one prescription and lets the user favourite it, unfavourite it or go to payment. onCreate
 * copies the intent extras into fields, initView fills the static text, initTitle sets up the
 * header, and getData then fetches details using the passed id and Constants.userid. The response
 * sets chufangId, which the favourite, unfavourite and purchase actions all send, so those actions
 * are wired only after getData succeeds. Each successful favourite toggle calls getData again, so
 * the title and buy buttons are rebound from the server's fresh status and buyStatus flags.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.demo.AlipayActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.JSONSessionRequest;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处方详情界面
 * 
 */
public class RecipeDetails extends Activity implements View.OnClickListener {
	Map<String, Object> params = new HashMap<String, Object>();
	private TextView kebie;// 科别
	private TextView bingzheng;// 病症
	private TextView qianming;// 签名
	private TextView beizhu;// 备注
	private TextView money_tv;// 金额
	private Button buy_btn;// 购买按钮
	private TextView yongyao1;// 未购买时 用药方案
	private TextView yongyao2;// 购买后用药方案
	private TextView title_right_tv;
	/**
	 * Id received from the caller; it is used only to query details, while later actions use
	 * chufangId.
	 */
	private String id;// 处方ID//
	private String adapptionSymptom;// 适应症状/诊断结果//
	private String direction;// 用药方式用药方向//
	private String diseaseName;//病症
	private String price;//价格
	/**
	 * Filled from recipeInfo.id in getData's response; null until that response arrives.
	 */
	private String chufangId;//处方ID 收藏使用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipedetails);
		id = getIntent().getStringExtra("id");// 处方ID
		adapptionSymptom = getIntent().getStringExtra("adapptionSymptom");// 适应症状
		direction = getIntent().getStringExtra("direction");// 用药方式用药方向
		diseaseName = getIntent().getStringExtra("diseaseName");// 病症
		price = getIntent().getStringExtra("price");// 价格
		initView();// 初始化控件
		initTitle();// 初始化头部控件
		getData();
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		// The HUD is dismissed in both the success and the error listener, so every completed
		// request clears it.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		// 请求地址
		Uri uri = Uri
				.parse("http://app.doctor.example/mydoctor/app/recipeInfo/getRecipeInfosById");
		Uri.Builder uriBuild = uri.buildUpon();
		uriBuild.appendQueryParameter("id", id);
		uriBuild.appendQueryParameter("userId", Constants.userid);
		LogUtil.logD("url:" + uriBuild.toString());
		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild
				.toString(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject respon) {
				// Drug names and units are appended with no separator, so drug "A" with unit "10g"
				// followed by "B" with unit "5g" yields "A10gB5g".
				StringBuilder sb = new StringBuilder("");
				try {
					LogUtil.logD("next info.\n" + respon.toString());
					// optJSONObject returns null when the key is missing, so the next lookup
					// throws NullPointerException and lands in the catch, which shows the failure
					// toast.
					JSONObject object = respon.optJSONObject("recipeInfo");
					String status = respon.optString("status");
					String buyStatus = respon.optString("buyStatus");
					kebie.setText(object.optString("departName"));// 科别
					chufangId = object.optString("id");//处方ID 收藏使用
					JSONArray array = object.optJSONArray("recipes");// 用药方案
					// A missing "recipes" array or a missing "zdrug" object also throws and ends
					// in the catch, leaving any fields already set on screen.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						sb.append(obj.optJSONObject("zdrug").optString(
								"drugName")
								+ obj.optString("measurementUnit"));
					}
					// Any status other than "1" or "0" keeps the header text from initTitle, and
					// that text has no click listener.
					if (status.equals("1")) {
						title_right_tv.setText("取消收藏");
						title_right_tv.setVisibility(View.VISIBLE);
						// The listener is replaced on every refresh, so tapping the header always
						// matches the latest favourite state.
						title_right_tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								removeShouC();// 取消收藏
							}
						});
					} else if (status.equals("0")) {
						title_right_tv.setText("收藏");
						title_right_tv.setVisibility(View.VISIBLE);
						title_right_tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								addShouC();// 收藏
							}
						});
					}
					// Any other buyStatus leaves the buy button with no listener and both
					// drug-list views at their layout defaults.
					if (buyStatus.equals("0")) {
						buy_btn.setText("立即购买");// 购买按钮
						yongyao1.setVisibility(View.VISIBLE);
						yongyao2.setVisibility(View.GONE);
						yongyao1.setText(sb);// 未购买时的药的名称
						buy_btn.setOnClickListener(new View.OnClickListener() {// 立即购买点击事件

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												RecipeDetails.this,
												AlipayActivity.class);
										intent.putExtra("name",
												diseaseName);//病症
										//处方价格
										intent.putExtra("money", money_tv.getText().toString());
										intent.putExtra("recipeId", chufangId);//处方ID
										startActivityForResult(intent, 1);
									}
								});
					}else if (buyStatus.equals("1")) {
						buy_btn.setText("已购买");// 购买按钮
						yongyao1.setVisibility(View.GONE);
						yongyao2.setVisibility(View.VISIBLE);
						yongyao2.setText(sb);// 购买后的药的名称
						buy_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(RecipeDetails.this, "已购买过该处方！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RecipeDetails.this, "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
				// Placed after the try/catch, so the HUD closes whether parsing succeeded or not.
				mProgressHUD.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				LogUtil.logD("next fail.\n" + arg0.getMessage());
				Toast.makeText(RecipeDetails.this, "连接服务器失败，请检查网络连接！",
						Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		});
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}

	/**
	 * 支付宝返回到处方详情界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the superclass runs here, so returning from payment does not refresh the purchase
		// state.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化控件方法
	 */
	private void initView() {
		 money_tv = (TextView) findViewById(R.id.money_tv);
		 money_tv.setText(price);//金额
		buy_btn = (Button) findViewById(R.id.buy_btn);
		/**
		 * 科别
		 */
		kebie = (TextView) findViewById(R.id.kebie);
		// setFlags replaces every paint flag with underline alone, which is why anti-aliasing has
		// to be switched back on in the next line.
		kebie.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		kebie.getPaint().setAntiAlias(true);// 抗锯齿
		/**
		 * 病症
		 */
		bingzheng = (TextView) findViewById(R.id.bingzheng);
		bingzheng.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		bingzheng.getPaint().setAntiAlias(true);// 抗锯齿
		bingzheng.setText(adapptionSymptom);//适应症状
		/**
		 * 签名
		 */
		qianming = (TextView) findViewById(R.id.qianming);
		qianming.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		qianming.getPaint().setAntiAlias(true);// 抗锯齿
		// The signature shows the globally stored doctor name, not a field from the response.
		qianming.setText(Constants.doctor_Name);
		/**
		 * 购买前的用药方式
		 */
		yongyao1 = (TextView) findViewById(R.id.yongyao1);
		yongyao1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		yongyao1.getPaint().setAntiAlias(true);// 抗锯齿
		// Only the pre-purchase list is clickable; onClick answers it with a "not purchased"
		// toast.
		yongyao1.setOnClickListener(this);
		/**
		 * 购买后的用药方式
		 */
		yongyao2 = (TextView) findViewById(R.id.yongyao2);
		yongyao2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		yongyao2.getPaint().setAntiAlias(true);// 抗锯齿
		/**
		 * 备注
		 */
		beizhu = (TextView) findViewById(R.id.beizhu);
		beizhu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		beizhu.getPaint().setAntiAlias(true);// 抗锯齿
		beizhu.setText(direction); //备注(用药方式用药方向)

	}

	/**
	 * 初始化头部控件方法
	 */
	private void initTitle() {
		TextView viewcenter = (TextView) findViewById(R.id.title_recipedetails_tv);
		title_right_tv = (TextView) findViewById(R.id.recipedetails_title_right_tv);
		ImageView backImg = (ImageView) findViewById(R.id.recipedetails_back_img);
		backImg.setVisibility(View.VISIBLE);
		viewcenter.setText("处方详情");
		title_right_tv.setTextSize(15);
		// Header text before the server reports the favourite state; until getData sets a
		// listener, tapping it does nothing.
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("收藏");
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecipeDetails.this.finish();
			}
		});
	
	}
	/**
	 * 收藏数据
	 */
	public void addShouC() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		// 请求地址
		Uri uri = Uri
				.parse("http://app.doctor.example/mydoctor/app/favorite/setFavoriteRecipeInfo");
		Uri.Builder uriBuild = uri.buildUpon();
		// Logs the bare address only, because this POST sends its fields in the form body from
		// getParams.
		LogUtil.logD("url:" + uriBuild.toString());
		StringRequest strRequest = new StringRequest(Request.Method.POST,uriBuild
				.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mProgressHUD.dismiss();
				try {
					 LogUtil.logD("next info.\n" + response);
					JSONObject object = new JSONObject(response);

					String state = object.optString("state");
					String code = object.optString("code");
					// Either an "OK" state or a "200" code counts as success; the refresh then
					// flips the header to the unfavourite action.
					if (state.equals("OK") || code.equals("200")) {
						getData();// 收藏成功后重新请求服务器
						Toast.makeText(RecipeDetails.this, "收藏成功。请到个人中心查看",
								Toast.LENGTH_SHORT).show();
					} else if (state.equals("NO") || code.equals("403")) {
						Toast.makeText(RecipeDetails.this,
								"你已经收藏过此处方，不需要重复收藏", Toast.LENGTH_SHORT).show();
						Toast.makeText(RecipeDetails.this,
								"你已经收藏过此处方，不需要重复收藏", Toast.LENGTH_SHORT).show();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RecipeDetails.this, "收藏失败！",
							Toast.LENGTH_SHORT).show();
					mProgressHUD.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("postofficerese fail.\n" + error.getMessage());
				Toast.makeText(RecipeDetails.this, "收藏失败！",
						Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		}

		) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Form body of the POST; chufangId is set because this method is only reachable
				// from the listener that getData installs.
				Map<String, String> params = new HashMap<String, String>();
				//处方ID
				params.put("userId", Constants.userid);
				params.put("prescriptId", chufangId);
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);

	}
	

	/**
	 * 取消收藏 
	 */
	private void removeShouC() {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		// 请求地址
		Uri uri = Uri
				.parse("http://app.doctor.example/mydoctor/app/favorite/cancelFavoriteRecipeInfo");
		Uri.Builder uriBuild = uri.buildUpon();
		// Unlike addShouC, the ids travel in the query string of a JSONSessionRequest.
		uriBuild.appendQueryParameter("prescriptId", chufangId);
		uriBuild.appendQueryParameter("userId", Constants.userid);
		LogUtil.logD("url:" + uriBuild.toString());
		JSONSessionRequest jsonRequest = new JSONSessionRequest(uriBuild
				.toString(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject respon) {
				try {
					LogUtil.logD("next info.\n" + respon.toString());
					String state = respon.optString("state");
					String code = respon.optString("code");
					if (state.equals("OK") || code.equals("200")) {
						Toast.makeText(RecipeDetails.this, "取消收藏成功",
								Toast.LENGTH_SHORT).show();
						getData(); 
					} else if (state.equals("NO") || code.equals("403")) {
						Toast.makeText(RecipeDetails.this, "你已取消。", Toast.LENGTH_SHORT).show();
						getData();
					} 
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RecipeDetails.this, "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
				mProgressHUD.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				LogUtil.logD("next fail.\n" + arg0.getMessage());
				Toast.makeText(RecipeDetails.this, "连接服务器失败，请检查网络连接！",
						Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		});
		VolleyUtil.getInstance(this).addToRequestQueue(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		// Only the pre-purchase drug list is handled; clicks from any other view fall through to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.yongyao1:
			Toast.makeText(RecipeDetails.this, "该处方没有购买，尚不能查看详情",
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
