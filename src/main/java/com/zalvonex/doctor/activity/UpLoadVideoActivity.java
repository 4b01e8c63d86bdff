/*
 * Records a video with the system camera and uploads it with a title and a description. Tapping
 * the image starts the capture. onActivityResult resolves the returned content Uri to a file path,
 * shows a thumbnail, and reads the whole file into files under the key filename. The upload button
 * checks both text fields and that a recording exists. SetUploadFile then runs the upload on a
 * background thread and reports through handler, which closes the screen on success.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.GraphicsBitmapUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.UpLoadFileVideoUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpLoadVideoActivity extends Activity implements View.OnClickListener {
	private ImageView video_iv;
	/**
	 * 视频名称
	 */
	private EditText VideoName;
	/**
	 * 简介
	 */
	private EditText briefContent;
	private Button sure_upload;
	// 路径
	private String path; 
	/**
	 * 视频的 byte[]  数值
	 */
	private byte[] videos;
	/**
	 * 网络请求
	 */
	private String uploadUrl = "http://www.clinic.example/mydoctor/app/video/uploadVideo";
	/**
	 * 文件对应的名称
	 */
	private String filename = "autos";
	
	/**
	 * Assigned only in SetUploadFile, before its thread starts, so it is set by the time handler
	 * receives a message.
	 */
	private ProgressHUD mProgressHUD;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread. what 0
	 * means success and -1 means failure, matching the messages sent by SetUploadFile.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mProgressHUD.dismiss();
				Toast.makeText(UpLoadVideoActivity.this, "视频上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == -1) {
				mProgressHUD.dismiss();
				Toast.makeText(UpLoadVideoActivity.this, "视频上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * 请求参数
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * String name ：文件名字 
	 * byte[] fileByte ：文件字节数组
	 */
	private Map<String, byte[]> files = new HashMap<String, byte[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadvideo_layout);
		initView();
		initTitle();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		VideoName = (EditText) findViewById(R.id.vieoName);
		briefContent = (EditText) findViewById(R.id.brief_content);
		sure_upload = (Button) findViewById(R.id.sure_upload);
		sure_upload.setOnClickListener(this);
		video_iv = (ImageView) findViewById(R.id.upload_video_imageiv);
		video_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_video_imageiv:
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 1 asks the camera for high quality. Request code 1 is not checked in
			// onActivityResult.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.sure_upload:
			String videoName = VideoName.getText().toString().trim();
			String briefcontent = briefContent.getText().toString().trim();

			// 判断相关信息
			if (TextUtils.isEmpty(videoName)) {
				Toast.makeText(UpLoadVideoActivity.this, "请输入视频标题",Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(briefcontent)) {
				Toast.makeText(UpLoadVideoActivity.this, "请输入视频简介",Toast.LENGTH_SHORT).show();
			} else if (files.isEmpty()) {
				Toast.makeText(UpLoadVideoActivity.this, "请先录制视频",Toast.LENGTH_SHORT).show();
			} else {
				// 设置参数
				params.put("userId", Constants.userid);
				// Fields go into the shared params map; the same keys are overwritten on each
				// attempt.
				params.put("videoName", videoName);
				params.put("description", briefcontent);
				// 设置网络请求
				SetUploadFile(params, files);
			}

			break;
		}

	}

	/**
	 * 获取录制视频的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null data Intent carrying a Uri is handled; requestCode and resultCode are
		// not inspected.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				String[] proj = { MediaStore.Video.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					// Reads the first row's DATA column, which gives the recording's file system
					// path.
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					path = cursor.getString(column_index);
					cursor.close();
					LogUtil.logD("获取视频的路径--->" + path);
					video_iv.setImageBitmap(createBitmapThumbnail(path));
					// Loads the file bytes right away, so the upload button later only needs the
					// in-memory copy.
					SetInputStream(path);
				}
			}
		}
	}

	/**
	 * 设置文件
	 */
	private void SetInputStream(String filePath) {
		if (null == filePath || filePath.equals("")) {
			Toast.makeText(UpLoadVideoActivity.this, "无效的文件路径",Toast.LENGTH_SHORT).show();
		} else {
			// 获取视频全路径
			FileInputStream fi = null;
			try {
				fi = new FileInputStream(filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(UpLoadVideoActivity.this, "无效的文件路径",Toast.LENGTH_SHORT).show();
				return;
			}
			// The whole video is held in memory as one byte array.
			videos = GraphicsBitmapUtils.Video2Bytes(fi);
			// The key is always filename, so a new recording replaces the previous one and files
			// never holds more than one video.
			files.put(filename, videos);
			LogUtil.logD("文件大小-->" + videos.length);
		}
	}

	/**
	 * 生成缩略图
	 */
	private Bitmap createBitmapThumbnail(String filePath) {
		return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
	}

	/**
	 * 设置文件上传数据
	 */
	@SuppressWarnings("deprecation")
	private void SetUploadFile(final Map<String, String> params, final Map<String, byte[]> files) {
		// 进度条
		mProgressHUD = ProgressHUD.show(this, "视频上传中", true, false, null);
		
		new Thread() {
			public void run() {
				boolean isUploadSuccess = false;
				UpLoadFileVideoUtils utils = new UpLoadFileVideoUtils();
				try {
					// An IOException leaves isUploadSuccess false, so the failure message is still
					// sent.
					isUploadSuccess = utils.defaultUploadMethod(uploadUrl, params, files);
				} catch (IOException e) {
					e.printStackTrace();
					mProgressHUD.dismiss();
				}
				if (isUploadSuccess) {
					// Passes the result to the UI thread through handler; what 0 triggers the
					// success toast and finish.
					handler.obtainMessage(0, null).sendToTarget();
					mProgressHUD.dismiss();
				} else {
					handler.obtainMessage(-1, null).sendToTarget();
					mProgressHUD.dismiss();
				}
			};
		}.start();
	}

	
	

	/**
	 * 设置标题栏
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("课件发布");
		
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closes the screen without uploading; anything already recorded stays only in
				// this activity's memory.
				finish();
			}
		});
	}
}
