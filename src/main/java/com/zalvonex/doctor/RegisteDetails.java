/*
 * Collects a doctor's registration details on one screen and posts them to the server in one or
 * two chained requests. onCreate reads the phone number from the intent, then starts two
 * asynchronous fetches that fill the department and clinic spinners. The spinner listeners write
 * the chosen ids and names into shared fields (ClinicNameID, ClinicName, keshi_id, and Constants).
 * Tapping the title's "完成" view validates the form. If the chosen clinic is "其他" or has id "0",
 * CommitClinic first creates the clinic and passes the id the server returns to
 * Volleycommit_ziliao. Otherwise the form goes straight to Volleycommit_ziliao, which on success
 * stores the ids and opens SuccessActivity.
 */
package com.zalvonex.doctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvonex.doctor.activity.SuccessActivity;
import com.zalvonex.doctor.adapter.ClinicNameAdapter;
import com.zalvonex.doctor.adapter.SpinnerAdapter;
import com.zalvonex.doctor.beans.ClinicKebie;
import com.zalvonex.doctor.beans.ClinicNameModel;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.zalvonex.doctor.utils.Util;
import com.zalvonex.doctor.utils.VolleyUtil;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据用户的输入注册医生的详细信息
 */
public class RegisteDetails extends Activity implements View.OnClickListener {

	private RadioButton mSexMan_et, mSexWoman_et;
	private EditText mName, mzhicheng, mzsphone, maddress, mshanchang;
	private EditText brief_clinic,inputClinicName_et;
	private RadioGroup radio_group;
	/**
	 * Starts as "男" to match the man button that initView checks. The gender listener replaces it
	 * with the checked button's text, and onClick rewrites it to "1" or "2" before
	 * Volleycommit_ziliao sends it as the sex parameter.
	 */
	public String MMsex = "男";
	/**
	 * Taken from the "phone" intent extra and sent unchanged as the phone parameter of the final
	 * request.
	 */
	private String phone;
	private boolean forgetPasswd;
	private Spinner keshi_spinner, clinic_spinner;
	private SpinnerAdapter sp_adapter;
	private ClinicNameAdapter adapter;
	private LinearLayout ClinicName_linearlayout;
	/**
	 * Set by the clinic spinner listener and overwritten by the CommitClinic response; both stay
	 * null until a clinic selection event fires.
	 */
	public String ClinicNameID;
	public String ClinicName;
	/**
	 * The same list object is handed to ClinicNameAdapter, so the network callback can append to
	 * it and then call notifyDataSetChanged to show the new rows; the spinner position indexes
	 * this list directly.
	 */
	private List<ClinicNameModel> data = new ArrayList<ClinicNameModel>();
	/**
	 * Backs SpinnerAdapter in the same way for departments; filled only by the choose_keshi
	 * callback.
	 */
	private List<ClinicKebie> data1 = new ArrayList<ClinicKebie>();
	/**
	 * String id of the selected department, sent as departId; onClick rejects the form while it is
	 * still empty.
	 */
	public String keshi_id;
	public static RegisteDetails instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registedetails_layout);

		phone = getIntent().getStringExtra("phone");
		LogUtil.logD("----------" + phone + MMsex);
		forgetPasswd = getIntent().getBooleanExtra("forget_passwd", false);

		// initView must run before the two fetches, because their callbacks call
		// notifyDataSetChanged on adapters that initView creates.
		initTitle();
		initView();
		choose_keshi();
		choosespinner();
		
	}

	/**
	 * 初始化
	 */
	private void initView() {
		
		brief_clinic = (EditText) findViewById(R.id.brief_clinic);
		inputClinicName_et = (EditText) findViewById(R.id.inputClinicName_et);
		ClinicName_linearlayout = (LinearLayout)findViewById(R.id.ClinicName_linearlayout);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);// 性别
		// The listener is attached before the man button is checked, so the setChecked(true) call
		// below runs radiogpchange and sets MMsex from the button's text.
		radio_group.setOnCheckedChangeListener(radiogpchange);
		mSexMan_et = (RadioButton) findViewById(R.id.mSexMan_et);
		mSexMan_et.setChecked(true);
		
		mSexWoman_et = (RadioButton) findViewById(R.id.mSexWoman_et);

		keshi_spinner = (Spinner) findViewById(R.id.keshi_spinner);// 科室的spinner
		// The adapter starts on an empty list; rows appear only after choose_keshi's callback
		// appends departments and notifies it.
		sp_adapter = new SpinnerAdapter(this, data1);
		keshi_spinner.setAdapter(sp_adapter);

		clinic_spinner = (Spinner) findViewById(R.id.Clinic_Spinner);// 诊所名称
		adapter = new ClinicNameAdapter(data, RegisteDetails.this);
		clinic_spinner.setAdapter(adapter);

		mName = (EditText) findViewById(R.id.mName_et);// 名称
		mzhicheng = (EditText) findViewById(R.id.zhicheng_et);//职称
		mzsphone = (EditText) findViewById(R.id.mzsphone_et);// 诊所电话
		maddress = (EditText) findViewById(R.id.maddress);// 诊所地址
		mshanchang = (EditText) findViewById(R.id.mcontent_et);// 擅长
		mName.setOnClickListener(this);
		mzhicheng.setOnClickListener(this);
		mzsphone.setOnClickListener(this);
		maddress.setOnClickListener(this);
		mshanchang.setOnClickListener(this);
		
		// 诊所下拉列表点击事件
		clinic_spinner.setSelection(0,true);
		// The listener reads data.get(position), so it relies on the clinic list already holding
		// the selected row. Choosing the "其他" entry, for example, sets ClinicName to "其他" and
		// shows the free-text clinic name row.
		clinic_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {    
            	ClinicNameID = data.get(position).getId();
            	ClinicName = data.get(position).getClinicName();
            	// Only the "其他" entry reveals the manual clinic name input; any other clinic hides
            	// it again.
            	if(ClinicName.equals("其他")){
            		ClinicName_linearlayout.setVisibility(View.VISIBLE);
            	}else if(!ClinicName.equals("其他")){
            		ClinicName_linearlayout.setVisibility(View.GONE);
            	}
            	LogUtil.logD(ClinicNameID+ClinicName);
            }  
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        }); 
		keshi_spinner.setSelection(0,true);
		// Records the department in two forms: keshi_id keeps the string for the request, and
		// Constants.keshi_id holds the same id parsed to an int with Integer.valueOf, next to the
		// department name in Constants.doctor_keshi.
		keshi_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {    
            	keshi_id = data1.get(position).getId(); 
            	Constants.doctor_keshi = data1.get(position).getDeptName();
            	Constants.keshi_id = Integer.valueOf(data1.get(position).getId());
            	LogUtil.logD("科室的ID"+Constants.keshi_id+keshi_id);
            }  
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        }); 	
	}
	
	/*
	 * 性别按钮监听事件
	 */
	private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// MMsex takes the button's displayed text rather than a code, because onClick later
			// matches that text against "男" and "女".
			if (checkedId == mSexMan_et.getId()) {
				MMsex = mSexMan_et.getText().toString();
				LogUtil.logD(MMsex);
			} else if (checkedId == mSexWoman_et.getId()) {
				MMsex = mSexWoman_et.getText().toString();
				LogUtil.logD(MMsex);
			}

		}
	};

	/**
	 * 初始化spinner
	 */
	private void choosespinner() {
		// Each clinic object adds one model with its id and clinicName. optString turns a missing
		// key into an empty string, while a missing "clinics" array throws, is caught, and leaves
		// the list unchanged.
		DoctorNetWorkUtils.getInstance().chooseclinicname(new RequestDataCallback() {
			
			@Override
			public void onSuccess(String data) {
				
				LogUtil.logD("获取的诊所名---->"+data);
					try {
						JSONObject json = new JSONObject(data);
						
						JSONArray array = json.getJSONArray("clinics");
						
						for(int i=0;i<array.length();i++){
							
							JSONObject clinicJson = array.getJSONObject(i);
							
							ClinicNameModel model = new ClinicNameModel();
							model.setId(clinicJson.optString("id"));
							model.setClinicName(clinicJson.optString("clinicName"));
							
							RegisteDetails.this.data.add(model);	
						}
						
						// The adapter shares the data list, so this refresh is all it takes to
						// show the appended clinics.
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(HttpException error) {
			
				LogUtil.logD(""+error);
			}
		});
	}

	/*
	 * 查询科室
	 * 
	 * */
	private void choose_keshi() {

		// getString is used here, so a department missing "deptName" or "id" throws on that entry.
		// Entries added before it stay in data1, but the notifyDataSetChanged call is skipped.
		DoctorNetWorkUtils.getInstance().choosekeshi(new RequestDataCallback() {

			@Override
			public void onSuccess(String data) {
				try{
					JSONObject json = new JSONObject(data);
					JSONArray array = json.getJSONArray("departs");
					for(int i=0;i<array.length();i++){
						
						JSONObject departJson = array.getJSONObject(i);
						ClinicKebie model = new ClinicKebie();
						model.setDeptName(departJson.getString("deptName"));
						model.setId(departJson.getString("id"));
						data1.add(model);
						LogUtil.logD("获取的科室名：----"+departJson);
					}
					sp_adapter.notifyDataSetChanged();
				}catch(JSONException e){
					e.printStackTrace();
					LogUtil.logD("异常：----"+e);
				}
			}

			// A failed department fetch leaves the spinner empty, and onClick then stops at the
			// empty keshi_id check.
			@Override
			public void onFailure(HttpException error) {

			}

		});
	}
	
	/**
	 * 初始化title
	 */
	private void initTitle() {
		TextView title_txt = (TextView) findViewById(R.id.title_person_tv);
		title_txt.setText("注册人人好医生");
		 
		TextView mNext = (TextView) findViewById(R.id.title_right_tv);
		mNext.setText("完成");
		mNext.setTextSize(15);
		mNext.setOnClickListener(this);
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

		// Only the title's right-hand view is handled. The EditTexts registered in initView reach
		// this switch but match no case.
		switch (v.getId()) {

		case R.id.title_right_tv:
			
			String mName_et = mName.getText().toString().trim();
			String sex = MMsex;
			// Converts the displayed gender into the server's code: "男" becomes "1" and "女"
			// becomes "2". The result is stored back into MMsex, which getParams sends later.
			if (sex.equals("男")) {
				MMsex = "1";
				
			} else if (sex.equals("女")) {
				MMsex = "2";
			} else if (sex.equals("男") || sex.equals("女")) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			}
			String mzhicheng_et = mzhicheng.getText().toString().trim();
			String mzsphone_et = mzsphone.getText().toString().trim();
			String maddress_et = maddress.getText().toString().trim();
			String mshanchang_et = mshanchang.getText().toString().trim();
			String mbrief_clinic =  brief_clinic.getText().toString().trim();
		    String minputClinicName = inputClinicName_et.getText().toString().trim();

			if (TextUtils.isEmpty(mName_et)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}if(TextUtils.isEmpty(ClinicName)||ClinicName.equals("其他")&&TextUtils.isEmpty(minputClinicName)){
				Toast.makeText(this, "请选择诊所或者输入诊所名", Toast.LENGTH_SHORT).show();
				return;
			}if(minputClinicName.equals("其他")){
			
				Toast.makeText(this, "不能填写其他", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(keshi_id)) {
				Toast.makeText(this, "请输入科室", Toast.LENGTH_SHORT).show();
				return;
			}if (TextUtils.isEmpty(mzhicheng_et)) {
				Toast.makeText(this, "请输入职称", Toast.LENGTH_SHORT).show();
				return;
			}if (TextUtils.isEmpty(mzsphone_et)) {
				Toast.makeText(this, "请输入诊所电话", Toast.LENGTH_SHORT).show();
				return;
			}if (TextUtils.isEmpty(maddress_et)) {
				Toast.makeText(this, "请输入诊所地址", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(mshanchang_et)) {
				Toast.makeText(this, "请输入擅长技能", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(mbrief_clinic)){
				Toast.makeText(this, "请输入诊所介绍", Toast.LENGTH_SHORT).show();
				return;
			}

			// Either marker sends the flow through clinic creation first. For example, selecting
			// "其他" and typing a new name posts that name to CommitClinic, while a listed clinic
			// with id "12" goes straight to Volleycommit_ziliao with "12".
			if(ClinicName.equals("其他")||ClinicNameID.equals("0")){
				CommitClinic(minputClinicName,mzsphone_et,maddress_et,mbrief_clinic);//其他情况下提交诊所信息
			}else {
				Volleycommit_ziliao(ClinicNameID,mzsphone_et,maddress_et,mbrief_clinic);	
			}
	
			break;
		}
	}
	
	/**
	  * 提交诊所信息
	  */
	private void CommitClinic(final String clinicname,final String clinicphone,
			final String clinicadress,final String brief){
		
		// A progress overlay is shown for the clinic request and dismissed on the success, error
		// and parse-failure paths alike.
		final ProgressHUD mProgressHUD = ProgressHUD.show(RegisteDetails.this, "",
				true, false, null);
		Uri.Builder uriBuild = Uri.parse(
				"http://www.clinic-app.example/mydoctor/app/user/addClinic").buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
	
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				LogUtil.logD(response);
				mProgressHUD.dismiss();
				try {
					JSONObject json = new JSONObject(response);
					String code = json.optString("code");
					String state = json.optString("state");
					// The clinic fields are read before the code and state check, so ClinicName
					// and ClinicNameID take the response's values even when the request is
					// reported as failed. A response without a "clinic" object throws here and
					// lands in the catch block.
					ClinicName = json.getJSONObject("clinic").optString("clinicName");
					ClinicNameID = json.optJSONObject("clinic").optString("id");
					String adress = json.optJSONObject("clinic").optString("clinicAdress");
					String tel = json.optJSONObject("clinic").optString("clinictel");
					String description = json.optJSONObject("clinic").optString("clinicDescription");
					// Success needs both code "200" and state "OK". The second request then sends
					// the values the server echoed back, including the new clinic id, and shows
					// its own progress overlay.
					if (code.equals("200") && state.equals("OK")) {
						
						Volleycommit_ziliao(ClinicNameID,tel,adress,description);
					} else {
						Toast.makeText(RegisteDetails.this, "提交失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressHUD.dismiss();
					Toast.makeText(RegisteDetails.this, "提交失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(RegisteDetails.this, "提交失败！",
						Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley sends this map as the POST form body. It carries the typed clinic name,
				// phone, address and description captured when CommitClinic was called.
				Map<String, String> params = new HashMap<String, String>();
				params.put("clinicName", clinicname);
				params.put("tel", clinicphone);
				params.put("clinicAdress", clinicadress);
				params.put("clinicDescription", brief);
			
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	
		}
	
	/**
	 * 提交信息
	 */	
	private void  Volleycommit_ziliao(final String clinicid,final String  clinicphone,final String   clinicadress,
			final String  clinicdescription){
	    
		// This overlay is dismissed once the request ends, whether it succeeds, fails or the
		// response cannot be parsed.
		final ProgressHUD mProgressHUD = ProgressHUD.show(RegisteDetails.this, "",
				true, false, null);
		Uri.Builder uriBuild = Uri.parse(
				"http://www.clinic-app.example/mydoctor/app/user/prefectUserInfo").buildUpon();
		LogUtil.logD("url:" + uriBuild.toString());
	
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				uriBuild.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
				LogUtil.logD("next info.\n" + response);
				JSONObject respon = new JSONObject(response);
				String state = respon.optString("state");
				String code = respon.optString("code");
				
					// Any state other than "OK" counts as failure, and a code of "500" shows a
					// second identical toast on top of the first.
					if (!state.equals("OK")) {
						Toast.makeText(RegisteDetails.this, "提交失败!",
								Toast.LENGTH_SHORT).show();
                       if(code.equals("500")){
                    	   Toast.makeText(RegisteDetails.this, "提交失败!",
    							Toast.LENGTH_SHORT).show();
                       }
					} else {
						
						// On success, the doctor id from "myinfo" is stored together with the
						// clinic id and ClinicName under fixed keys through Util.putString. The
						// activity then finishes so that going back does not return to this form.
						String doctorId = respon.optJSONObject("myinfo").optString("id");
						Util.putString("doctorId", doctorId, RegisteDetails.this);// 保存医生ID
					    Util.putString("clinicId", clinicid, RegisteDetails.this);
					    Util.putString("clinicName", ClinicName, RegisteDetails.this);
						Toast.makeText(RegisteDetails.this, "提交成功！",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(RegisteDetails.this,SuccessActivity.class);
						startActivity(intent);
						finish();
						mProgressHUD.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RegisteDetails.this, "提交失败！",
							Toast.LENGTH_SHORT).show();
				}
				mProgressHUD.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.logD("next fail.\n" + error.getMessage());
				Toast.makeText(RegisteDetails.this, "提交失败！",
						Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Name, title and skill are read from the EditTexts when Volley builds the body,
				// not when the button was tapped. The sex value is the "1" or "2" code that
				// onClick stored in MMsex, and flag is always "doctor".
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("name", mName.getText().toString());
				params.put("sex", MMsex);
				params.put("clinicId", clinicid);
				params.put("applyProfessType", mzhicheng.getText().toString());
				params.put("departId", keshi_id);
				params.put("skill", mshanchang.getText().toString());
				params.put("tel", clinicphone);
				params.put("clinicAdress", clinicadress);
				params.put("clinicDescription", clinicdescription);
				params.put("flag", "doctor");
				return params;
			}
		};
		VolleyUtil.getInstance(this).addToRequestQueue(strRequest);
	}
	}
