/*
 * Crops a photo whose file path arrives in the "path" intent extra and returns the cropped image's
 * file path to the caller. onCreate decodes the file with ImageTools and hands the bitmap to
 * ClipImageLayout. It closes at once if the path is empty, the file is missing or decoding gives
 * null. On the clip button, saveClipImage crops on a background thread, writes a JPEG under
 * external storage, and finishes with RESULT_OK and the new path in the same "path" extra.
 */
package com.zalvonex.doctor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;

import java.io.File;

/**
 * 截图界面
 */
public class ClipActivity extends Activity {

	private ClipImageLayout mClipImageLayout;
	private ProgressDialog loadingDialog;

	private String path;
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this runs
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//构建进度对话框
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("请稍后...");

		// When the activity finishes here without setResult, the caller gets the default cancelled
		// result.
		path = getIntent().getStringExtra("path");
		//照片为空时直接关闭Activity
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {

			//将路径对应的图片转化为Bitmap
			Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
			if (bitmap == null) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				finish();

			} else {

				//获得截图界面控件，传入照片对象
				mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
				mClipImageLayout.setBitmap(bitmap);
				//确认截图按钮
				((Button) findViewById(R.id.id_action_clip))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								saveClipImage();
							}
						});
			}
		} else {
			finish();
		}

	}

	/**
	 * 方法描述：截取后将照片保存至本地
	 */
	private void saveClipImage() {

		//show progress
		loadingDialog.show();

		// Cropping and the file write run off the main thread while the progress dialog is shown.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Bitmap bitmap = mClipImageLayout.clip();
				// The name comes from the current milliseconds, so two saves in different
				// milliseconds get different files.
				String savepath = Environment.getExternalStorageDirectory()
						+ "/Doctor/cache/" + System.currentTimeMillis()
						+ ".jpg";
				ImageTools.savePhotoToSDCard(bitmap, savepath);

				loadingDialog.dismiss();

				Intent intent = new Intent();
				// The caller reads the saved file's location under the same "path" key that this
				// activity's input used.
				intent.putExtra("path", savepath);
				setResult(Activity.RESULT_OK, intent);
				finish();

				Log.d("path", savepath);

			}
		}).start();
	}
}
