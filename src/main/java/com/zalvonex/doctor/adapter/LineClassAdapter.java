/*
 * Lists online-class videos in item_lineclass rows: name, description, upload time and labelled
 * play count, so 12 plays show 播放：12次. The video URL is not shown.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.beans.LineClassEntity;
import com.zalvonex.doctor.R;

public class LineClassAdapter extends RowAdapter<LineClassEntity> {

	public LineClassAdapter(List<LineClassEntity> list, Context context) {
		super(context, list, R.layout.item_lineclass);
	}

	@Override
	protected void bind(View v, LineClassEntity e, int position) {
		text(v, R.id.lineclass_name_tv, e.getVedioName());
		text(v, R.id.lineclass_desc_tv, e.getDescription());
		text(v, R.id.lineclass_time_tv, e.getUploadTime());
		text(v, R.id.lineclass_plays_tv, "播放：" + e.getPlayTimes() + "次");
	}
}
