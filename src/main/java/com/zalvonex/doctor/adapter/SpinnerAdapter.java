/*
 * Shows department names from ClinicKebie in item_spinner rows, the same row layout
 * ClinicNameAdapter uses for clinics.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.ClinicKebie;
import com.zalvonex.doctor.R;

public class SpinnerAdapter extends RowAdapter<ClinicKebie> {

	public SpinnerAdapter(Context context, List<ClinicKebie> list) {
		super(context, list, R.layout.item_spinner);
	}

	@Override
	protected void bind(View v, ClinicKebie e, int position) {
		text(v, R.id.spinner_tv, e.getDeptName());
	}
}
