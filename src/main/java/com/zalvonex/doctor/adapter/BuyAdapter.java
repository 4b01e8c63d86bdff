/*
 * Binds collected recipes to item_buy rows: the disease name, then symptom, usage and price, each
 * with a Chinese label. The price gets 元 appended, so a price of 12 shows 价格：12元.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.CollectRecipelEntity;
import com.zalvonex.doctor.R;

public class BuyAdapter extends RowAdapter<CollectRecipelEntity> {

	public BuyAdapter(List<CollectRecipelEntity> list, Context context) {
		super(context, list, R.layout.item_buy);
	}

	@Override
	protected void bind(View v, CollectRecipelEntity e, int position) {
		text(v, R.id.buy_name_tv, e.getDiseaseName());
		text(v, R.id.buy_symptom_tv, "主治：" + e.getAdapptionSymptom());
		text(v, R.id.buy_direction_tv, "用法：" + e.getDirection());
		text(v, R.id.buy_price_tv, "价格：" + e.getPrice() + "元");
	}
}
