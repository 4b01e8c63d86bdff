/*
 * Shows home-page patient messages in item_hp_listview rows: sender name, content and the
 * preformatted message time, all without labels.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.HomperEntity;
import com.zalvonex.doctor.R;

public class Hp_Listview_Adapter extends RowAdapter<HomperEntity> {

	public Hp_Listview_Adapter(Context context, List<HomperEntity> list) {
		super(context, list, R.layout.item_hp_listview);
	}

	@Override
	protected void bind(View v, HomperEntity e, int position) {
		text(v, R.id.hp_name_tv, e.getName());
		text(v, R.id.hp_content_tv, e.getContent());
		text(v, R.id.hp_time_tv, e.getMessageTime());
	}
}
