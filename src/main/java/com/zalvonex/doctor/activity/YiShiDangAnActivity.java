/*
 * Doctor profile screen: it fills the text fields from the values kept in Constants and
 * preferences at login. The doctor can then save the profile or add education entries, each sent
 * through DoctorNetWorkUtils. Both actions first pass their fields to hasEmpty, which stops the
 * action at the first blank one. Each request shows a progress HUD that both callbacks dismiss.
 * Success means only that the response's "state" equals "OK". On success, a save writes name,
 * title and skill back into Constants, and an added entry is appended as a line to the on-screen
 * list.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.beans.CommitDoctorZiLiao;
import com.zalvonex.doctor.beans.Education_Award;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.zalvonex.doctor.utils.Util;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医师档案：修改医生资料，添加教育背景
 */
public class YiShiDangAnActivity extends Activity {
	/**
	 * Profile inputs; sexEt and addressEt start blank because nothing pre-fills them.
	 */
	private EditText nameEt, sexEt, clinicEt, zhichengEt, telEt, addressEt, skillEt;
	/**
	 * Inputs for one education entry, cleared only after the server accepts it.
	 */
	private EditText startEt, endEt, schoolEt;
	/**
	 * Backing list of eduAdapter, starting empty on each creation. It gains a line only after a
	 * successful add, so it shows just the entries added during this screen's life.
	 */
	private ArrayList<String> eduList = new ArrayList<String>();
	private ArrayAdapter<String> eduAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yishidangan_layout);
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("医师档案");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameEt = (EditText) findViewById(R.id.yishi_name_et);
		sexEt = (EditText) findViewById(R.id.yishi_sex_et);
		clinicEt = (EditText) findViewById(R.id.yishi_clinic_et);
		zhichengEt = (EditText) findViewById(R.id.yishi_zhicheng_et);
		telEt = (EditText) findViewById(R.id.yishi_tel_et);
		addressEt = (EditText) findViewById(R.id.yishi_address_et);
		skillEt = (EditText) findViewById(R.id.yishi_skill_et);
		startEt = (EditText) findViewById(R.id.yishi_start_et);
		endEt = (EditText) findViewById(R.id.yishi_end_et);
		schoolEt = (EditText) findViewById(R.id.yishi_school_et);
		// 登录时得到的医生资料
		nameEt.setText(Constants.doctor_Name);
		clinicEt.setText(Util.getString("clinicName", this));
		zhichengEt.setText(Constants.applyProfessType);
		telEt.setText(Constants.phone);
		skillEt.setText(Constants.skill);

		eduAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, eduList);
		((ListView) findViewById(R.id.yishi_edu_listview)).setAdapter(eduAdapter);
		findViewById(R.id.yishi_save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Labels pair with fields by index, so both arrays must keep the same order and
				// length. With sex and address both blank, only 请输入性别 is shown, because sex comes
				// first.
				if (hasEmpty(new EditText[] { nameEt, sexEt, clinicEt, zhichengEt, telEt, addressEt, skillEt },
						new String[] { "姓名", "性别", "诊所名称", "职称", "电话", "诊所地址", "擅长" })) {
					return;
				}
				// The bean only carries the trimmed inputs; commitZiLiao adds the account phone,
				// clinic id and department id from Constants.
				CommitDoctorZiLiao ziliao = new CommitDoctorZiLiao();
				ziliao.setUserName(text(nameEt));
				ziliao.setSex(text(sexEt));
				ziliao.setClinicName(text(clinicEt));
				ziliao.setApplyProfessType(text(zhichengEt));
				ziliao.setTel(text(telEt));
				ziliao.setClinicAdress(text(addressEt));
				ziliao.setSkill(text(skillEt));
				commitZiLiao(ziliao);
			}
		});
		findViewById(R.id.yishi_add_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless start, end and school are all non-blank after trimming.
				if (!hasEmpty(new EditText[] { startEt, endEt, schoolEt },
						new String[] { "开始时间", "结束时间", "学校" })) {
					addEducation(new Education_Award(text(startEt), text(endEt), text(schoolEt)));
				}
			}
		});
	}

	/**
	 * Trims the input, so whitespace-only input counts as empty in hasEmpty and is never sent.
	 */
	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * 有空的输入框时提示第一个（"请输入..."）并返回true
	 */
	private boolean hasEmpty(EditText[] ets, String[] names) {
		// Returns on the first blank field so that only one toast appears per tap.
		for (int i = 0; i < ets.length; i++) {
			if (TextUtils.isEmpty(text(ets[i]))) {
				Toast.makeText(this, "请输入" + names[i], Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}

	private void commitZiLiao(final CommitDoctorZiLiao ziliao) {
		// Shown before the request and dismissed in both callbacks, so any new exit path needs its
		// own dismiss.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Map<String, Object> params = new HashMap<String, Object>();
		// The account phone from Constants identifies the doctor, separately from the editable tel
		// value sent below.
		params.put("phone", Constants.phone);
		params.put("name", ziliao.getUserName());
		// Exactly 女 maps to "2"; anything else, such as 男 or a typo, maps to "1".
		params.put("sex", ziliao.getSex().equals("女") ? "2" : "1");
		params.put("clinicId", Constants.ClinicId);
		params.put("clinicName", ziliao.getClinicName());
		params.put("applyProfessType", ziliao.getApplyProfessType());
		// A department id of 0 means unset, so the key is left out of the request entirely.
		if (Constants.keshi_id != 0) {
			params.put("departId", Constants.keshi_id);
		}
		params.put("skill", ziliao.getSkill());
		params.put("tel", ziliao.getTel());
		params.put("clinicAdress", ziliao.getClinicAdress());
		params.put("flag", "doctor");
		DoctorNetWorkUtils.getInstance().doctorinfo(params, new RequestDataCallback() {

			@Override
			public void onSuccess(String json) {
				LogUtil.logD("医师档案保存--》" + json);
				mProgressHUD.dismiss();
				// state returns null for malformed JSON, which never equals "OK", so that case is
				// reported as a failure.
				if ("OK".equals(state(json))) {
					// Only name, title and skill are cached back into Constants; the other fields
					// are sent to the server but not stored here.
					Constants.doctor_Name = ziliao.getUserName();
					Constants.applyProfessType = ziliao.getApplyProfessType();
					Constants.skill = ziliao.getSkill();
					Toast.makeText(YiShiDangAnActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(YiShiDangAnActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error) {
				mProgressHUD.dismiss();
				Toast.makeText(YiShiDangAnActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void addEducation(final Education_Award award) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, false, null);
		Map<String, Object> params = new HashMap<String, Object>();
		// Links the entry to the logged-in doctor through Constants.doctorId.
		params.put("doctorId", Constants.doctorId);
		params.put("startTime", award.getStartTime());
		params.put("endTime", award.getEndTime());
		params.put("learnOrgan", award.getLearnOrgan());
		DoctorNetWorkUtils.getInstance().JIAOYUBEIJING(params, new RequestDataCallback() {

			@Override
			public void onSuccess(String json) {
				LogUtil.logD("添加教育背景--》" + json);
				mProgressHUD.dismiss();
				if ("OK".equals(state(json))) {
					// Builds the row text locally from the submitted values: start A, end B and
					// school S give "A - B  S", with two spaces before the school.
					eduList.add(award.getStartTime() + " - " + award.getEndTime()
							+ "  " + award.getLearnOrgan());
					eduAdapter.notifyDataSetChanged();
					// Cleared only on success, so a failed add keeps the input for a retry.
					startEt.setText("");
					endEt.setText("");
					schoolEt.setText("");
					Toast.makeText(YiShiDangAnActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(YiShiDangAnActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error) {
				mProgressHUD.dismiss();
				Toast.makeText(YiShiDangAnActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reads the top-level "state" key. A missing key gives an empty string and malformed JSON
	 * gives null; callers treat both as failure.
	 */
	private String state(String json) {
		try {
			return new JSONObject(json).optString("state");
		} catch (JSONException e) {
			return null;
		}
	}
}
