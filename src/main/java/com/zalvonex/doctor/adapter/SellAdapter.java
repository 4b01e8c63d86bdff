/*
 * Shows sold recipes in item_sell rows: disease name, labelled department, price in yuan and
 * creation time, so department D shows 科室：D.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.ChildEntity;
import com.zalvonex.doctor.R;

public class SellAdapter extends RowAdapter<ChildEntity> {

	public SellAdapter(Context context, List<ChildEntity> list) {
		super(context, list, R.layout.item_sell);
	}

	@Override
	protected void bind(View v, ChildEntity e, int position) {
		text(v, R.id.sell_name_tv, e.getDiseaseName());
		text(v, R.id.sell_depart_tv, "科室：" + e.getDepartName());
		text(v, R.id.sell_price_tv, "价格：" + e.getPrice() + "元");
		text(v, R.id.sell_time_tv, e.getCreateAt());
	}
}
