/*
 * Fills item_mygrid cells for published rewards with name, labelled age and amount, remark and
 * time.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.beans.RewardlEntity;

/**
 * Reward cells with a 揭榜 button; the button's tag is its cell index (Integer).
 */
public class MyGridAdapter extends RowAdapter<RewardlEntity> {
	public MyGridAdapter(Context context, List<RewardlEntity> list) {
		super(context, list, R.layout.item_mygrid);
	}

	@Override
	protected void bind(View v, RewardlEntity e, int position) {
		text(v, R.id.mygrid_name_tv, e.getName());
		text(v, R.id.mygrid_age_tv, "年龄：" + e.getAge());
		text(v, R.id.mygrid_price_tv, "悬赏：" + e.getPrice() + "元");
		text(v, R.id.mygrid_remark_tv, e.getRemark());
		text(v, R.id.mygrid_time_tv, e.getTime());
		// The index tag tells the listener set through setListener which RewardlEntity the tapped
		// 揭榜 button belongs to.
		button(v, R.id.mygrid_btn, position);
	}
}
