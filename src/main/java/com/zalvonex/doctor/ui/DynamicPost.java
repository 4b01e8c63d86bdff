/*
 * Lets a doctor attach two certificate photos, each with its certificate number, plus up to two
 * clinic front and interior photos, and upload them to the server. Certificate pictures come from
 * the system gallery under request codes ALBUM_1 and ALBUM_2 and are shown as small previews.
 * uploadImage then compresses and sends one picture at a time through UploadLCE on a worker
 * thread. Front and interior pictures come from MultiImageSelectorActivity under REQUEST_IMAGE;
 * addImageViews collects them in the shared files map, and UploadMenTou_view posts them with the
 * doctor and clinic ids. Worker threads report only through handler message codes, so every view
 * change and saved preference happens on the main thread.
 */
package com.zalvonex.doctor.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.AppContext;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.UploadLCE;
import com.zalvonex.doctor.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

public class DynamicPost extends BaseActivity implements OnClickListener {
	private ImageView add_zhengshu1;
	private ImageView add_zhengshu2;
	private Button upload_btn1;
	private Button upload_btn2;
	private Button upload_btn3;
	private Button quxiao_btn1;
	private Button quxiao_btn2;
	private EditText zhengshu_ed1;
	private EditText zhengshu_ed2;
	// 相册请求码
	private static final int ALBUM_1 = 1001;
	/**
	 * Must differ from ALBUM_1 and REQUEST_IMAGE, because onActivityResult routes each result by
	 * its request code alone.
	 */
	private static final int ALBUM_2 = 1002;
	/**
	 * Absolute file paths read from the gallery result; both stay null until a picture is chosen,
	 * and while null the matching upload button does nothing.
	 */
	private String path1, path2;
	// 医院门头景
	private LinearLayout id_gallery;
	private ImageView add_mentou;
	// 上传门头景参数
	private Map<String, File> files = new HashMap<String, File>();
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Used both as the key prefix in files ("images0", "images1") and as the file name passed to
	 * defaultUploadMethod.
	 */
	private String filename = "images";

	/**
	 * Written and then read by the same worker thread in UploadMenTou_view; they are reset to null
	 * on an exception so an earlier success is not reused.
	 */
	private String state, code;
	private static final int REQUEST_IMAGE = 503;
	/**
	 * The last multi-selector result, passed back as default_list so the selector reopens with
	 * those pictures already ticked.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	/**
	 * Runs on the main thread. Codes: 0 and 1 are the first and second certificate succeeding,
	 * 1010 is the front photos succeeding, -1 is any failure. On a certificate success it hides
	 * the buttons, locks the number field and saves the number under the key that initImageData
	 * reads on the next launch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(DynamicPost.this, "上传资格证书成功", Toast.LENGTH_SHORT)
						.show();
				quxiao_btn1.setVisibility(View.GONE);
				upload_btn1.setVisibility(View.GONE);
				zhengshu_ed1.setFocusable(false);
				Util.putString("savacplmNum",
						zhengshu_ed1.getText().toString(), DynamicPost.this);
			} else if (msg.what == 1) {
				Toast.makeText(DynamicPost.this, "上传职业证书成功",
						Toast.LENGTH_SHORT).show();
				zhengshu_ed2.setFocusable(false);
				quxiao_btn2.setVisibility(View.GONE);
				upload_btn2.setVisibility(View.GONE);
				Util.putString("savacertifNum",
						zhengshu_ed2.getText().toString(), DynamicPost.this);
			} else if (msg.what == 1010) {
				Toast.makeText(DynamicPost.this, "上传门头及内景成功",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == -1) {
				Toast.makeText(DynamicPost.this, "上传照片失败,请重试",
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	private BitmapFactory.Options options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_dynamic); 
		// initViews must run before initImageData, which writes into the views it finds.
		initViews();
		initTitle();
		initImageData();
	}

	private ImageView add1;
	private ImageView image = null;
	private File file = null;

	private void initImageData() {
		// Previous uploads are restored only when both stored URLs are non-empty. Each stored
		// value is appended to the server base URL and loaded into its ImageView, and the saved
		// numbers fill the fields. If either URL is missing, nothing is shown.
		String zigeLcE = Util.getString("savacplmUrl", DynamicPost.this);
		String zhiyeLcE = Util.getString("savacertifUrl", DynamicPost.this);
		if (!TextUtils.isEmpty(zigeLcE) && !TextUtils.isEmpty(zhiyeLcE)) {
			AppContext
					.getapp()
					.getImageLoader()
					.displayImage(
							"http://doctor.example/mydoctor/"
									+ Util.getString("savacplmUrl",
											DynamicPost.this), add_zhengshu1,
							AppContext.getapp().getImageOptions());
			this.zhengshu_ed1.setText(Util.getString("savacplmNum",
					DynamicPost.this));
			AppContext.getapp().getImageLoader()
					.displayImage(
							"http://doctor.example/mydoctor/"
									+ Util.getString("savacertifUrl",
											DynamicPost.this), add_zhengshu2,
							AppContext.getapp().getImageOptions());
			this.zhengshu_ed2.setText(Util.getString("savacertifNum",
					DynamicPost.this));
			LogUtil.logD("。。。。。");
		} else {
			LogUtil.logD("空了。。。。。");
		}
	}

	/***
	 * 
	 * 加载控价
	 * 
	 */
	private void initViews() {
		id_gallery = (LinearLayout) this.findViewById(R.id.id_gallery);
		add_mentou = (ImageView) this.findViewById(R.id.add_mentou);
		add_mentou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the thumbnails are cleared here; the files map is cleared once a new
				// selection comes back in onActivityResult.
				id_gallery.removeAllViews();
				LogUtil.logD("选择图片时" + files.size());
				int SELECT_COUNT_MODE = 1;
				int MAX_SELECT_COUNT = 2;
				Intent intent = new Intent(DynamicPost.this,
						MultiImageSelectorActivity.class);
				// 是否显示调用相机拍照
				intent.putExtra("show_camera", true);
				// 最大图片选择数量
				intent.putExtra("max_select_count", MAX_SELECT_COUNT);
				// 设置模式
				intent.putExtra("select_count_mode",
						SELECT_COUNT_MODE);
				// Preselects the previous choice so reopening the picker edits that selection
				// instead of starting over.
				if (mSelectPath != null && mSelectPath.size() > 0) {
					intent.putExtra("default_list", mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		// 提交上传门头及内景
		upload_btn3 = (Button) findViewById(R.id.upload_btn3);
		upload_btn3.setOnClickListener(this);
		// 添加证书
		add_zhengshu1 = (ImageView) findViewById(R.id.add_zhengshu1);
		add_zhengshu2 = (ImageView) findViewById(R.id.add_zhengshu2);
		add_zhengshu1.setOnClickListener(this);
		add_zhengshu2.setOnClickListener(this);
		// 上传证书
		upload_btn1 = (Button) findViewById(R.id.upload_btn1);
		upload_btn1.setOnClickListener(this);
		upload_btn2 = (Button) findViewById(R.id.upload_btn2);
		upload_btn2.setOnClickListener(this);
		// 取消上传资格证
		quxiao_btn1 = (Button) findViewById(R.id.quxiao_btn1);
		// Cancel puts back the placeholder picture, hides both buttons and empties the number
		// field.
		quxiao_btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetClearMethod(add_zhengshu1, upload_btn1, quxiao_btn1,
						zhengshu_ed1);
			}
		});
		quxiao_btn2 = (Button) findViewById(R.id.quxiao_btn2);
		quxiao_btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetClearMethod(add_zhengshu2, upload_btn2, quxiao_btn2,
						zhengshu_ed2);
			}
		});
		// These fields are assigned last, but the listeners that use them run only after a click,
		// by which time they are set.
		zhengshu_ed1 = (EditText) findViewById(R.id.zhengshu_ed1);
		zhengshu_ed2 = (EditText) findViewById(R.id.zhengshu_ed2);
	}

	/***
	 * 
	 * 点击取消按钮，执行清空效果
	 * 
	 * @param imView
	 * @param btn1
	 * @param btn2
	 * @param edText
	 */
	private void SetClearMethod(ImageView imView, Button btn1, Button btn2,
			EditText edText) {
		imView.setImageResource(R.drawable.post_add_pic);
		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		edText.setText("");
	}

	@Override
	public void onClick(View v) {
		String zhengshuNum1;
		String zhengshuNum2;
		switch (v.getId()) {
		// 点击选择相册按钮
		case R.id.add_zhengshu1:
			jumpAlbum(ALBUM_1);
			break;
		// 上传相册
		case R.id.upload_btn1:// 网络加载资格证
			// The trimmed value only decides whether to upload; the untrimmed field text is what
			// gets sent.
			zhengshuNum1 = this.zhengshu_ed1.getText().toString().trim();
			if (TextUtils.isEmpty(zhengshuNum1)) {
				Toast.makeText(DynamicPost.this, "请填写医师资格证书编号",
						Toast.LENGTH_SHORT).show();
			} else {
				if (path1 != null) {
					// "001" makes uploadImage post message 0; "savacplmUrl" is the name handed to
					// UploadLCE.
					uploadImage(path1, zhengshu_ed1.getText().toString(), "001",
							"savacplmUrl");
				}
			}
			break;
		case R.id.add_zhengshu2:
			jumpAlbum(ALBUM_2);
			break;
		case R.id.upload_btn2:// 网络加载职业证
			zhengshuNum2 = this.zhengshu_ed2.getText().toString().trim();
			if (TextUtils.isEmpty(zhengshuNum2)) {
				Toast.makeText(DynamicPost.this, "请填写医师职业证书编号",
						Toast.LENGTH_SHORT).show();
			} else {
				if (path2 != null) {
					uploadImage(path2, zhengshu_ed2.getText().toString(), "002",
							"savacertifUrl");
				}
			}
			break;
		// 上传门头及内景
		case R.id.upload_btn3:
			// params is reused across clicks, and put replaces each key, so values never pile up.
			// The three certificate number keys are always sent blank for this upload.
			params.put("doctorId",
					Util.getString("doctorId", DynamicPost.this));
			params.put("clinicId",
					Util.getString("clinicId", DynamicPost.this));
			params.put("certficateNum", "");
			params.put("doctorOccupatCertificNum", "");
			params.put("greenCertifNum", "");
			UploadMenTou_view(params, files);
			break;
		default:
			break;
		}
	}

	/***
	 * 
	 * 网络上传图片
	 * 
	 */
	private void UploadMenTou_view(final Map<String, String> params,
			final Map<String, File> files) {
		// The dialog is shown here on the main thread and dismissed from the worker on both the
		// success and the exception path.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		new Thread() {
			public void run() {
				UploadMoreImageFile upload = new UploadMoreImageFile();
				try {
					// A call is a success only if the reply is JSON whose state is "OK" and whose
					// code is "200"; a network error or malformed JSON throws and falls through to
					// message -1.
					String json = upload.post("http://doctor.example/mydoctor/app/user/uploadCertificatImage", params,
							files);
					LogUtil.logD(json);
					mProgressHUD.dismiss();
					JSONObject obj = new JSONObject(json);
					state = obj.optString("state");
					code = obj.optString("code");
				} catch (Exception e) {
					e.printStackTrace();
					mProgressHUD.dismiss();
					state = code = null;
				}
				if ("OK".equals(state) && "200".equals(code)) {
					handler.obtainMessage(1010, null).sendToTarget();
				} else {
					handler.obtainMessage(-1, null).sendToTarget();
				}
			};
		}.start();

	}

	/***
	 * 
	 * 上传图片
	 * 
	 */
	private void uploadImage(String path1, final String certNumber,
			final String marking, final String savaimageName) {
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true,
				false, null);
		// Decoding and compressing run on the calling thread before the worker starts; the worker
		// only turns the bitmap into bytes and uploads them. getLocalBitmap returns null when the
		// file cannot be read.
		final Bitmap photo = GraphicsBitmapUtils
				.compressImage(GraphicsBitmapUtils.comp(getLocalBitmap(path1)));
		new Thread() {
			public void run() {
				byte[] bytes = GraphicsBitmapUtils.Bitmap2Bytes(photo);
				// 参数说明--1,DynamicPost.this;2,接口规范url;3,储存在服务端图片名称
				UploadLCE loadfile = new UploadLCE(DynamicPost.this,
						"http://doctor.example/mydoctor/app/user/uploadCertificatImage",
						savaimageName);
				// Stays false when an IOException is thrown, so that case also sends the failure
				// message.
				boolean uflag = false;
				try {
					// 参数说明1,byte[] 2，文件名称 3，证书编号
					uflag = loadfile.defaultUploadMethod(bytes, filename, certNumber);
				} catch (IOException e) {
					e.printStackTrace();
					mProgressHUD.dismiss();
				}
				if (uflag) {
					mProgressHUD.dismiss();
					if (marking.equals("001")) {
						handler.obtainMessage(0, null).sendToTarget();
					} else if (marking.equals("002")) {
						handler.obtainMessage(1, null).sendToTarget();
					}
				} else {
					handler.obtainMessage(-1, null).sendToTarget();
					mProgressHUD.dismiss();
				}
			};
		}.start();
	}

	/***
	 * 
	 * 跳转相册
	 * 
	 */
	private void jumpAlbum(int flag) {
		// ACTION_PICK on external images; the result comes back to onActivityResult with flag as
		// its request code.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, flag);
	}

	/***
	 * 
	 * 调用系统相册结果处理
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Cursor cursor;
		switch (requestCode) {
		case REQUEST_IMAGE:
			// A null Intent means the picker was cancelled, and the current selection is kept.
			if (data == null) {
				break;
			}
			mSelectPath = data.getStringArrayListExtra("select_result");
			if (mSelectPath.size() != 0) {
				// Cleared before addImageViews rebuilds it, so files left from an earlier
				// selection are not uploaded.
				files.clear();
				LogUtil.logD("选择图片返回时" + files.size());
				addImageViews(mSelectPath);
				upload_btn3.setVisibility(View.VISIBLE);
			}
			break;
		case ALBUM_1:
			if (data != null) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// Queries the DATA column to turn the content URI into a file path that
				// BitmapFactory can open.
				cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					path1 = cursor.getString(columnIndex);
					cursor.close();

					Log.e("TAG", "路径---" + path1);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Two-pass decode: the first reads only the size, the second decodes with
					// inSampleSize set to the longest side divided by 100. For example, 4000x3000
					// gives 40, which decodes to about 100x75. Pictures under 200px give 0 or 1,
					// which the decoder treats as no subsampling.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path1, options);
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = Math.max(options.outWidth,
							options.outHeight) / 100;
					options.inJustDecodeBounds = false;
					Bitmap mBitm = BitmapFactory.decodeFile(path1, options);
					add_zhengshu1.setImageBitmap(mBitm);
					String s = add_zhengshu1.toString();
					if (!s.equals("")) {
						quxiao_btn1.setVisibility(View.VISIBLE);
						upload_btn1.setVisibility(View.VISIBLE);
					} else {
						quxiao_btn1.setVisibility(View.GONE);
						upload_btn1.setVisibility(View.GONE);
					}
				}
			}
			break;
		// Same steps as ALBUM_1, but for the second certificate, path2 and its buttons.
		case ALBUM_2:
			if (data != null) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					path2 = cursor.getString(columnIndex);
					cursor.close();

					Log.e("TAG", "路径---" + path2);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path2, options);
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = Math.max(options.outWidth,
							options.outHeight) / 100;
					options.inJustDecodeBounds = false;
					Bitmap mBitm = BitmapFactory.decodeFile(path2, options);
					add_zhengshu2.setImageBitmap(mBitm);
					String s = add_zhengshu2.toString();
					if (!s.equals("")) {
						quxiao_btn2.setVisibility(View.VISIBLE);
						upload_btn2.setVisibility(View.VISIBLE);
					} else {
						quxiao_btn2.setVisibility(View.GONE);
						upload_btn2.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}

	/***
	 * 
	 * 添加上传门头景到布局文件
	 * 
	 */
	private void addImageViews(ArrayList<String> mSelectPath) {
		// Every thumbnail shares this one params object: 240px wide, full row height, 10px margins
		// on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = 240;
		params.rightMargin = 10;
		params.leftMargin = 10;
		for (int i = 0; i < mSelectPath.size(); i++) {
			image = new ImageView(this);
			image.setLayoutParams(params);
			file = new File(mSelectPath.get(i));
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mSelectPath.get(i), options);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// The longest side is divided by 240 to match the thumbnail width; for example,
			// 4000x3000 gives 16, which decodes to about 250x188.
			options.inSampleSize = Math.max(options.outWidth,
					options.outHeight) / 240;
			options.inJustDecodeBounds = false;
			Bitmap mBitm = BitmapFactory.decodeFile(mSelectPath.get(i), options);
			image.setImageBitmap(mBitm);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			id_gallery.addView(image);
			// Keys follow selection order, so the first picked file is "images0" and the second is
			// "images1".
			files.put(filename + i, file);
			Log.d("路径--->", mSelectPath.get(i) + "添加了图片" + files.size());
		
			// Tapping any thumbnail drops all thumbnails and every entry in files, so a later
			// upload sends no pictures until the user selects again; mSelectPath is kept for
			// preselection.
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					files.clear();
					LogUtil.logD("点击图片时" + files.size());
					id_gallery.removeAllViews();
				}
			});
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		files.clear();
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 从本地路径加载图片
	 */
	public static Bitmap getLocalBitmap(String url) {
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void initTitle(){
		((TextView) findViewById(R.id.title_person_tv)).setText("资料完善");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
