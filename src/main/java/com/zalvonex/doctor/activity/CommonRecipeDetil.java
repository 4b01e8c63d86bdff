/*
 * Shows one common prescription handed over in intent extras by the list screen: department,
 * symptom and direction in labels, and the drug text in an editable field. onCreate reads every
 * extra before initView, so the views are filled from those fields.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;

public class CommonRecipeDetil extends Activity{

	private EditText yongyao;
	private TextView kebie;
	private TextView bingzheng;
	private TextView beizhu;
	private String adapptionSymptom;
	private String departName;
	private String direction;
	private String measurementUnit;
	private String drugName;
	private String zdrugId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_recipedetail);
		// These extra keys must match the ones put by CommonRecipeActivity.onItemClick.
		adapptionSymptom = getIntent().getStringExtra("adapptionSymptom");
		departName = getIntent().getStringExtra("departName");
		direction = getIntent().getStringExtra("direction");
		measurementUnit = getIntent().getStringExtra("measurementUnit");
		drugName = getIntent().getStringExtra("drugName");
		zdrugId = getIntent().getStringExtra("zdrugId");
		initView();
		initTitle();
	}

	/**
	 * Sets the title, a right-side submit label and a back image that finishes the activity.
	 */
	private void initTitle() {
		TextView title_TextView = (TextView) findViewById(R.id.title_person_tv);
		title_TextView.setText("常用处方详情");
		TextView titlerightTv = (TextView) findViewById(R.id.title_right_tv);
		titlerightTv.setText("提交修改");
		titlerightTv.setTextSize(15);
		titlerightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		kebie = (TextView) findViewById(R.id.kebie);
		bingzheng =(TextView) findViewById(R.id.bingzheng);
		beizhu = (TextView) findViewById(R.id.beizhu);
		yongyao = (EditText) findViewById(R.id.yongyao);
		kebie.setText(departName);
		bingzheng.setText(adapptionSymptom);
		beizhu.setText(direction);
		// Rebuilds the full drug line. The list screen's "A g，B" plus " " plus "ml" gives "A g，B
		// ml".
		yongyao.setText(drugName + " " + measurementUnit);
	}

}
