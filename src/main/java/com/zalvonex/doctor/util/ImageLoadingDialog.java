/*
 * A dialog in the OwnDialog style whose content, the imageloading_dialog layout, is set at
 * construction.
 */
package com.zalvonex.doctor.util;

import android.app.Dialog;
import android.content.Context;

import com.zalvonex.doctor.R;

/** 图片加载中提示框 */
public class ImageLoadingDialog extends Dialog {
	public ImageLoadingDialog(Context context) {
		super(context, R.style.OwnDialog);
		setContentView(R.layout.imageloading_dialog);
	}
}
