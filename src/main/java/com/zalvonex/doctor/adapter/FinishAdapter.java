package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.beans.FinishEntity;

/**
 * Appointment rows with a 完成就诊 button; the button's tag is its row index (Integer).
 */
public class FinishAdapter extends RowAdapter<FinishEntity> {
	public FinishAdapter(Context context, List<FinishEntity> list) {
		super(context, list, R.layout.item_finish);
	}

	@Override
	protected void bind(View v, FinishEntity e, int position) {
		text(v, R.id.finish_name_tv, e.getName());
		text(v, R.id.finish_time_tv, e.getAppointmentTime());
		text(v, R.id.finish_remark_tv, e.getRemark());
		button(v, R.id.finish_btn, position);
	}
}
