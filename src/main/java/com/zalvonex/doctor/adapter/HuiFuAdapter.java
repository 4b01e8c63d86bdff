/*
 * Shows replies in item_huifu rows with only the content and the preformatted time; HuiFuBeans'
 * flag is not displayed.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.HuiFuBeans;
import com.zalvonex.doctor.R;

public class HuiFuAdapter extends RowAdapter<HuiFuBeans> {

	public HuiFuAdapter(List<HuiFuBeans> list, Context context) {
		super(context, list, R.layout.item_huifu);
	}

	@Override
	protected void bind(View v, HuiFuBeans e, int position) {
		text(v, R.id.huifu_content_tv, e.getReplyContent());
		text(v, R.id.huifu_time_tv, e.getReplyTime());
	}
}
