/*
 * Binds appointment rows showing patient name, time and remark, plus one button per row.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.beans.FinishEntity;

/**
 * Appointment rows with a button (完成就诊 unless given); the button's tag is its row index (Integer).
 */
public class FinishAdapter extends RowAdapter<FinishEntity> {
	/**
	 * Fixed for the adapter's lifetime. The two-argument constructor passes 完成就诊; the
	 * three-argument one lets a screen reuse the row for another action.
	 */
	private String label;

	public FinishAdapter(Context context, List<FinishEntity> list) {
		this(context, list, "完成就诊");
	}

	public FinishAdapter(Context context, List<FinishEntity> list, String label) {
		super(context, list, R.layout.item_finish);
		this.label = label;
	}

	@Override
	protected void bind(View v, FinishEntity e, int position) {
		text(v, R.id.finish_name_tv, e.getName());
		text(v, R.id.finish_time_tv, e.getAppointmentTime());
		text(v, R.id.finish_remark_tv, e.getRemark());
		text(v, R.id.finish_btn, label);
		// The index tag lets the shared listener find the row's FinishEntity by position in the
		// list.
		button(v, R.id.finish_btn, position);
	}
}
