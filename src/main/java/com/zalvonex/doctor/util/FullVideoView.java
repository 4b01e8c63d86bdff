/*
 * Sizes itself purely from the measure specs and ignores the video's aspect ratio. Exact and
 * at-most specs yield their given size, and unspecified specs yield the suggested minimum, so the
 * video stretches to fill the view.
 */
package com.zalvonex.doctor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 按布局参数给定的大小铺满的VideoView（不按视频比例缩放）
 */
public class FullVideoView extends VideoView {

	public FullVideoView(Context context) {
		super(context);
	}

	public FullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
