/*
 * Binds ChildEntity recipes to item_common rows: the disease name, labelled department and
 * symptom, and the drug name joined to its unit by one space. For example, drug D with unit U
 * shows 药品：D U.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.ChildEntity;
import com.zalvonex.doctor.R;

public class CommonAdapter extends RowAdapter<ChildEntity> {

	public CommonAdapter(Context context, List<ChildEntity> list) {
		super(context, list, R.layout.item_common);
	}

	@Override
	protected void bind(View v, ChildEntity e, int position) {
		text(v, R.id.common_name_tv, e.getDiseaseName());
		text(v, R.id.common_depart_tv, "科室：" + e.getDepartName());
		text(v, R.id.common_symptom_tv, "主治：" + e.getAdapptionSymptom());
		text(v, R.id.common_drug_tv, "药品：" + e.getDrugName() + " " + e.getMeasurementUnit());
	}
}
