/*
 * Fills item_gridview cells with a recipe's disease name, symptom and price, the price prefixed by
 * the yuan sign, so 30 shows ￥30.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.RecipelEntity;
import com.zalvonex.doctor.R;

public class GridViewAdapter extends RowAdapter<RecipelEntity> {

	public GridViewAdapter(List<RecipelEntity> list, Context context) {
		super(context, list, R.layout.item_gridview);
	}

	@Override
	protected void bind(View v, RecipelEntity e, int position) {
		text(v, R.id.gridview_name_tv, e.getDiseaseName());
		text(v, R.id.gridview_symptom_tv, e.getAdapptionSymptom());
		text(v, R.id.gridview_price_tv, "￥" + e.getPrice());
	}
}
