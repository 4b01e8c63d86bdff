/*
 * Shows reward images as thumbnails. The row root itself is cast to NetworkImageView, so
 * item_patient_image must have that view as its root. Each path is prefixed with the fixed server
 * base and loaded through the Volley ImageLoader from VolleyUtil.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.utils.VolleyUtil;

/**
 * Thumbnails of a reward's images (server-relative paths).
 */
public class PatientImagesAdapter extends RowAdapter<String> {

	public PatientImagesAdapter(Context context, List<String> list) {
		super(context, list, R.layout.item_patient_image);
	}

	@Override
	protected void bind(View v, String url, int position) {
		((NetworkImageView) v).setImageUrl("http://www.clinic.example/mydoctor/" + url,
				VolleyUtil.getInstance(context).getImageLoader());
	}
}
