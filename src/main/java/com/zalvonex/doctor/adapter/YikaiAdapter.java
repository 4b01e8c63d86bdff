/*
 * Shows issued recipes in item_yikai rows: disease name, labelled department and symptom, drug
 * name and unit joined by a space, price in yuan and creation time. CommonAdapter shows the same
 * fields except price and time.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.ChildEntity;
import com.zalvonex.doctor.R;

public class YikaiAdapter extends RowAdapter<ChildEntity> {

	public YikaiAdapter(Context context, List<ChildEntity> list) {
		super(context, list, R.layout.item_yikai);
	}

	@Override
	protected void bind(View v, ChildEntity e, int position) {
		text(v, R.id.yikai_name_tv, e.getDiseaseName());
		text(v, R.id.yikai_depart_tv, "科室：" + e.getDepartName());
		text(v, R.id.yikai_symptom_tv, "主治：" + e.getAdapptionSymptom());
		text(v, R.id.yikai_drug_tv, "药品：" + e.getDrugName() + " " + e.getMeasurementUnit());
		text(v, R.id.yikai_price_tv, "价格：" + e.getPrice() + "元");
		text(v, R.id.yikai_time_tv, e.getCreateAt());
	}
}
