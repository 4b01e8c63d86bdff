/*
 * Shows a patient's case details that arrive as launching Intent extras and lets the doctor act on
 * them. onCreate copies every extra into fields before initView and initTitle run, because
 * initView reads status, price and imageUrls directly. The status code decides which action button
 * and cost label are visible. Only status "3" wires the button to PushJoinfriendData, which posts
 * a friend request and closes the screen when the server's nested reply code is "200". The call
 * button asks for confirmation before handing the phone number to the dialer, and tapping a grid
 * image opens it zoomed.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.adapter.PatientImagesAdapter;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardSymPActivity extends Activity implements AdapterView.OnItemClickListener{

	private GridView pictures_gv;
	private PatientImagesAdapter adapter;
	private TextView work_cost_tv;
	private Button shoukuan;
	/**
	 * Patient id, sent as toUserId in the friend request posted by PushJoinfriendData.
	 */
	private String PatuserId;//患者ID
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 年龄
	 */
	private String age;
	/**
	 * 病症
	 */
	private String remark;
	/**
	 * 时间
	 */
	private String time;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 价格
	 */
	private String price;
	/**
	 * 状态
	 */
	private String status;
	/**
	 * 图片
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	

	private TextView name_tv,age_tv,time_tv,remark_tv,price_tv;
	private Button touchMe;
	
	/**
	 * Friend request endpoint; PushJoinfriendData sends no query string, only the form fields
	 * built in getParams.
	 */
	private final String PUSHADD_FRIEND = "http://www.clinic.example/mydoctor/app/chat/publishSystemMessage";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewardsymp_layout);
		PatuserId = getIntent().getStringExtra("PatuserId");
		name = getIntent().getStringExtra("name");
		age = getIntent().getStringExtra("age");
		remark = getIntent().getStringExtra("remark");
		time = getIntent().getStringExtra("time");
		phone = getIntent().getStringExtra("phone");
		price = getIntent().getStringExtra("price");
		status = getIntent().getStringExtra("status");
		// Replaces the empty list allocated at declaration, so the "imageList" extra must be
		// present: the next line and the adapter both use it at once.
		imageUrls = getIntent().getStringArrayListExtra("imageList");
		LogUtil.logD(imageUrls.toString());
		initView();
		initTitle();
	}
	
	private void initView(){
		pictures_gv = (GridView) findViewById(R.id.pictures);
		// The adapter and onItemClick share this list, so a grid position indexes imageUrls
		// directly.
		adapter = new PatientImagesAdapter(this,imageUrls);
		pictures_gv.setAdapter(adapter);
		
		work_cost_tv = (TextView) findViewById(R.id.work_cost_tv);
		shoukuan = (Button) findViewById(R.id.shoukuan);
		// 根据状态显示按钮
		if(status.equals("2")){
			// Status "2": the button shows a waiting label, and this branch attaches no click
			// listener to it.
			shoukuan.setVisibility(View.VISIBLE);
			shoukuan.setText("等待患者同意");
		}else if(status.equals("1")){
			// Status "1" hides both the action button and the cost label.
			shoukuan.setVisibility(View.GONE);
			work_cost_tv.setVisibility(View.GONE);
		}else if(status.equals("3")){
			shoukuan.setVisibility(View.VISIBLE);
			work_cost_tv.setVisibility(View.GONE);
			
			// Only status "3" makes the button send the friend request for this patient.
			shoukuan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.logD(PatuserId);
					PushJoinfriendData(PatuserId);
				}
			});
			
		}else if(status.equals("4")){
			// Status "4" shows the cost label but not the button; any other status keeps the
			// layout's default visibility.
			shoukuan.setVisibility(View.GONE);
			work_cost_tv.setVisibility(View.VISIBLE);
		}
		
		time_tv = (TextView) findViewById(R.id.time_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		age_tv = (TextView) findViewById(R.id.age_tv);
		remark_tv = (TextView) findViewById(R.id.symptom_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		name_tv.setText("姓名:"+name);
		age_tv.setText("年龄:"+age);
		time_tv.setText("发布时间: "+time);
		remark_tv.setText(remark);
		
		// price must be a numeric string. Values are scaled for display: 25000 is over 10000, so
		// it shows as 2.5 with the ten-thousand suffix; 300000000 shows as 3.0 with the
		// hundred-million suffix. Exactly 10000 fails the strict check and shows the raw string
		// "10000".
		Double pc = Double.valueOf(price);
		if(pc > 10000 && pc < 10000000){
			pc = pc/10000;
			price_tv.setText("价格:¥"+pc+"万");
		}else if(pc >= 100000000){
			pc = pc/100000000;
			price_tv.setText("价格:¥"+pc+"亿");
		}else{
			price_tv.setText("价格:¥"+price);
		}
		
		touchMe = (Button) findViewById(R.id.touchMe);
		touchMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RewardSymPActivity.this);
				builder.setTitle("与患者联系");
				builder.setMessage("确认拨打电话吗?");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				builder.show();
			}
		});
		
		pictures_gv.setOnItemClickListener(this);
	}
	
	
	/**
	 * 发送加好友请求
	 * @param touserId
	 */
	private void PushJoinfriendData(final String touserId) {
		// This HUD is dismissed in both the success listener and the error listener.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this,"", true, false, null);
		// buildUpon appends nothing here, so the URL string is unchanged; the data goes in the
		// POST body.
		Uri.Builder uriBuild = Uri.parse(PUSHADD_FRIEND).buildUpon();
		LogUtil.logD("url:"+uriBuild.toString());
		
		StringRequest strRequest = new StringRequest(Request.Method.POST, uriBuild.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				try {
					LogUtil.logD("next info.\n" + response);
					// The "result" field holds JSON that is parsed a second time. If the field is
					// missing, optString gives "", new JSONObject("") throws, and the catch shows
					// the failure toast.
					String json = new JSONObject(response).optString("result");
					JSONObject jsonOption = new JSONObject(json);
					String code = jsonOption.optString("code");
					// Only code "200" counts as success, and the screen then closes. Any other
					// code just dismisses the HUD without a message.
					if (code.equals("200")) {
						Toast.makeText(RewardSymPActivity.this, "请求已发送,等待患者确认", Toast.LENGTH_SHORT).show();
						finish();
					}
					mProgressHUD.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RewardSymPActivity.this, "请求发送失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
				
				mProgressHUD.dismiss();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(RewardSymPActivity.this,"请求发送失败,请检查网络", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sender is the logged-in user held in Constants.userid; the receiver is the
				// patient.
				params.put("fromUserId", Constants.userid);
				params.put("toUserId", touserId);
				return params;
			}
		};
		// Queued on the shared VolleyUtil queue; Volley calls the listeners on the main thread, so
		// they can show Toasts and finish the activity.
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
		
	}
	
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("病人详情");
		
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(RewardSymPActivity.this, ImageShowActivity.class);
		// Grid entries are relative paths, so the server base is prefixed to form the full URL
		// passed as zoomPath.
		intent.putExtra("zoomPath", "http://www.clinic.example/mydoctor/" + imageUrls.get(position));
		startActivity(intent);
	}

}
