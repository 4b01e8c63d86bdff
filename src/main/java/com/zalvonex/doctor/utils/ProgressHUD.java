/*
 * Builds, shows and returns a styled modal progress dialog in one call. The caller keeps the
 * returned dialog and dismisses it later, from any thread.
 */
package com.zalvonex.doctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonex.doctor.R;

/** 模态加载框 */
public class ProgressHUD extends Dialog {
	public ProgressHUD(Context context) {
		super(context, R.style.OwnDialog);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.setContentView(R.layout.progress_hud);
		TextView msg = (TextView) dialog.findViewById(R.id.progress_hud_msg);
		msg.setText(message);
		// A null or empty message hides the text, leaving only the bar.
		msg.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		((ProgressBar) dialog.findViewById(R.id.progress_hud_bar)).setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/** 工作线程调用时转到主线程关闭 */
	@Override
	public void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.dismiss();
		} else {
			// Posting to the main looper lets callbacks on worker threads close the dialog. The
			// posted task calls Dialog's own dismiss rather than this override.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					ProgressHUD.super.dismiss();
				}
			});
		}
	}
}
