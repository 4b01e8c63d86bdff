/*
 * Shows collected recipes in item_mycollect rows: disease name, labelled symptom, price in yuan
 * and favourite time, so a price of 8 shows 价格：8元. It uses the same entity as BuyAdapter but
 * leaves out usage.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.CollectRecipelEntity;
import com.zalvonex.doctor.R;

public class MyCollectAdapter extends RowAdapter<CollectRecipelEntity> {

	public MyCollectAdapter(List<CollectRecipelEntity> list, Context context) {
		super(context, list, R.layout.item_mycollect);
	}

	@Override
	protected void bind(View v, CollectRecipelEntity e, int position) {
		text(v, R.id.mycollect_name_tv, e.getDiseaseName());
		text(v, R.id.mycollect_symptom_tv, "主治：" + e.getAdapptionSymptom());
		text(v, R.id.mycollect_price_tv, "价格：" + e.getPrice() + "元");
		text(v, R.id.mycollect_time_tv, "收藏时间：" + e.getFavoriteTime());
	}
}
