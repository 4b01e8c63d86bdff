/*
 * Shows appointments in item_yet rows with patient name, time and remark, adding the status line
 * only when a status is set.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.CurrEntity;
import com.zalvonex.doctor.R;

public class YetAdapter extends RowAdapter<CurrEntity> {

	public YetAdapter(Context context, List<CurrEntity> list) {
		super(context, list, R.layout.item_yet);
	}

	@Override
	protected void bind(View v, CurrEntity e, int position) {
		text(v, R.id.yet_name_tv, e.getName());
		text(v, R.id.yet_time_tv, e.getAppointmentTime());
		text(v, R.id.yet_remark_tv, e.getRemark());
		// A null status leaves the view empty instead of showing 状态：null.
		text(v, R.id.yet_status_tv, e.getStatus() == null ? "" : "状态：" + e.getStatus());
	}
}
