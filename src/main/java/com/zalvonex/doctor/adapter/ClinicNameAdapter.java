/*
 * Shows each clinic's name in an item_spinner row, the same layout and text view SpinnerAdapter
 * uses for department names.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.ClinicNameModel;
import com.zalvonex.doctor.R;

public class ClinicNameAdapter extends RowAdapter<ClinicNameModel> {

	public ClinicNameAdapter(List<ClinicNameModel> list, Context context) {
		super(context, list, R.layout.item_spinner);
	}

	@Override
	protected void bind(View v, ClinicNameModel e, int position) {
		text(v, R.id.spinner_tv, e.getClinicName());
	}
}
