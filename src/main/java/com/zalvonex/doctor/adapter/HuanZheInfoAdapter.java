/*
 * Shows rewards in item_huanzhe rows: name, labelled age, remark, preformatted time, amount in
 * yuan and status. A price of 50 shows 悬赏：50元. Unlike MyGridAdapter, these rows have no button.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.RewardlEntity;
import com.zalvonex.doctor.R;

public class HuanZheInfoAdapter extends RowAdapter<RewardlEntity> {

	public HuanZheInfoAdapter(Context context, List<RewardlEntity> list) {
		super(context, list, R.layout.item_huanzhe);
	}

	@Override
	protected void bind(View v, RewardlEntity e, int position) {
		text(v, R.id.huanzhe_name_tv, e.getName());
		text(v, R.id.huanzhe_age_tv, "年龄：" + e.getAge());
		text(v, R.id.huanzhe_remark_tv, e.getRemark());
		text(v, R.id.huanzhe_time_tv, e.getTime());
		text(v, R.id.huanzhe_price_tv, "悬赏：" + e.getPrice() + "元");
		text(v, R.id.huanzhe_status_tv, "状态：" + e.getStatus());
	}
}
