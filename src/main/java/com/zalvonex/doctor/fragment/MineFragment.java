/*
 * Backs the personal-center screen: it shows the doctor's avatar loaded from the server through
 * Volley, sends each button to its activity, and lets the doctor replace the avatar. Tapping the
 * avatar opens a full-screen popup whose camera or gallery choice starts an activity for a result.
 * onActivityResult turns either answer into a file path and sends it to ClipActivity, and the
 * clipped path that comes back under IMAGE_COMPLETE goes to setPicToView. That method compresses
 * the image and uploads it on a new thread, whose outcome returns through the handler to update
 * the avatar and the RongIM user cache. The camera flow depends on photoSavePath and
 * photoSaveName, set in onCreateView and by the camera button, still holding the same values when
 * the result arrives.
 */
package com.zalvonex.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.activity.MyBingRenActivity;
import com.zalvonex.doctor.activity.MyChuFangActivity;
import com.zalvonex.doctor.activity.MyGuanZhuActivity;
import com.zalvonex.doctor.activity.MySheZhiActivity;
import com.zalvonex.doctor.activity.MyWalletActivity;
import com.zalvonex.doctor.activity.YiShiDangAnActivity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.ClipActivity;
import com.zalvonex.doctor.ui.GraphicsBitmapUtils;
import com.zalvonex.doctor.ui.UploadFile;
import com.zalvonex.doctor.utils.VolleyUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页 -> 我的
 * 
 */

public class MineFragment extends Fragment implements OnClickListener {
	/** 标签 **/
	public static final String TAG = MineFragment.class.getSimpleName();
	/**
	 * 请求CODE
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	/**
	 * Request code for ClipActivity; its result intent carries the clipped image file path in the
	 * "path" extra, which onActivityResult reads.
	 */
	public static final int IMAGE_COMPLETE = 4;// 结果
	private PopupWindow popupWindow;
	private Button Myrecipe, Myattention, MySick, Purse, Setting, DoctorFiles;
	private NetworkImageView avatarImg;

	/**
	 * UploadFile posts the compressed avatar bytes to this endpoint, and filename below is passed
	 * with them to defaultUploadMethod.
	 */
	String uploadUrl = "http://www.medserver.example/mydoctor/app/user/uplodUserImageFile";
	String filename = "images";

	// 图片名称 时间命名
	private String photoSaveName;
	// 图片保存路径
	private String photoSavePath;
	/**
	 * The most recently chosen source image, either the camera's output file or the gallery file
	 * path from MediaStore; it is the path handed to ClipActivity.
	 */
	private String path;

	/**
	 * Bound to the looper of the thread that created the fragment, so upload results from the
	 * worker thread reach the views here. what 0 means the upload succeeded, 1 only shows a
	 * picture, and any other value means the upload failed. The toasts use the avatar view's
	 * context, which stays set when the fragment has left its activity before the upload ends.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				avatarImg.setImageBitmap((Bitmap) msg.obj);
				Log.e(TAG, "" + msg.obj);

				Toast.makeText(avatarImg.getContext(), "头像上传成功", Toast.LENGTH_SHORT)
						.show();

				// On success the UserInfo is rebuilt from the id, name and image path held in
				// Constants and handed to RongIM's refreshUserInfoCache, which replaces the chat
				// SDK's cached profile for this user.
				UserInfo userinfo = new UserInfo(Constants.userid,
						Constants.doctor_Name, Uri.parse("http://www.medserver.example/mydoctor/"+Constants.doctorimage));
				RongContext.getInstance().getUserInfoFromCache(Constants.userid);
				RongIM.getInstance().refreshUserInfoCache(userinfo);

			} else if (msg.what == 1) {
				avatarImg.setImageBitmap((Bitmap) msg.obj);
			}else{
				avatarImg.setImageBitmap((Bitmap) msg.obj);
				Toast.makeText(avatarImg.getContext(), "获得图片，但是头像上传失败", 3).show();
			}

		}
	};

	/**
	 * Built once when the fragment object is constructed, named by getPhotoFileName from the time
	 * of that construction.
	 */
	@SuppressLint("SdCardPath")
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mine_layout, container, false);
		// initView must come before initDataAvatarImg at the end of this method, because that call
		// uses the avatarImg field bound there.
		initView(rootView);
		initTitle(rootView);

		// The camera is told to write into this folder, so it is created before any capture;
		// mkdirs also creates a missing Doctor parent.
		File file = new File(Environment.getExternalStorageDirectory(),
				"Doctor/cache");
		if (!file.exists())
			file.mkdirs();
		photoSavePath = Environment.getExternalStorageDirectory()
				+ "/Doctor/cache/";
		// Placeholder name. The camera button replaces it with a fresh .png name before each
		// capture; a view made again after the activity was recreated keeps the saved name.
		photoSaveName = savedInstanceState == null ? System.currentTimeMillis() + ".jpg"
				: savedInstanceState.getString("photoSaveName");

		initDataAvatarImg();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onActivityResult rebuilds the camera file path from this name, so the name must survive
		// when the activity is destroyed and recreated while the camera app is in front.
		outState.putString("photoSaveName", photoSaveName);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start as well as in onCreateView, so coming back from another screen loads
		// the avatar URL again from the current Constants.doctorimage.
		initDataAvatarImg();

	}

	/**
	 * 头像
	 */
	private void initDataAvatarImg() {
		// The round default avatar is used both while loading and after a failed load; the image
		// URL is the server base plus Constants.doctorimage, fetched through the shared Volley
		// ImageLoader.
		avatarImg.setDefaultImageResId(R.drawable.tx_yuan);
		avatarImg.setErrorImageResId(R.drawable.tx_yuan);
		avatarImg.setImageUrl(
				"http://www.medserver.example/mydoctor/" + Constants.doctorimage,
				VolleyUtil.getInstance(getActivity()).getImageLoader());

	}

	/** 时间命名格式 **/
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// The quoted IMG is literal text, so the result is IMG_, then eight date digits, an
		// underscore, six time digits and .jpg.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void initView(View rootView) {
		avatarImg = (NetworkImageView) rootView
				.findViewById(R.id.circle_head_person);
		avatarImg.setOnClickListener(this);

		Myrecipe = (Button) rootView.findViewById(R.id.myrecipe);
		Myrecipe.setOnClickListener(this);

		Purse = (Button) rootView.findViewById(R.id.my_purse);
		Purse.setOnClickListener(this);

		MySick = (Button) rootView.findViewById(R.id.my_bingren);
		MySick.setOnClickListener(this);

		DoctorFiles = (Button) rootView.findViewById(R.id.doctor_files);
		DoctorFiles.setOnClickListener(this);

		Myattention = (Button) rootView.findViewById(R.id.my_attention);
		Myattention.setOnClickListener(this);

		Setting = (Button) rootView.findViewById(R.id.mysetting);
		Setting.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both source branches end by starting ClipActivity with their path, so an image reaches
		// setPicToView only after clipping comes back as IMAGE_COMPLETE.
		switch (requestCode) {
		// 相机
		case PHOTO_REQUEST_TAKEPHOTO:
			// A cancelled camera took no photo.
			if (resultCode != Activity.RESULT_OK)
				break;
			// The camera result intent is not read; the path is rebuilt from the same folder and
			// name that the camera button put into EXTRA_OUTPUT.
			path = photoSavePath + photoSaveName;
			// 转URI
			Uri uri = Uri.fromFile(new File(path));
			Intent intent2 = new Intent(getActivity(), ClipActivity.class);
			intent2.putExtra("path", path);
			startActivityForResult(intent2, IMAGE_COMPLETE);

			break;
		// 相册
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// 转URI
				Uri uri2 = data.getData();
				// ClipActivity takes a file path, not a URI, so the picked content URI is resolved
				// through the MediaStore DATA column; a null cursor leaves the branch without
				// starting clipping.
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询多媒体数据库获取图片路径
				Cursor cursor = getActivity().getContentResolver().query(uri2,
						proj, null, null, null);
				if (cursor != null) {
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 获得用户选择的图片的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 最后根据索引值获取图片路径
					path = cursor.getString(column_index);
					Intent intent3 = new Intent(getActivity(),
							ClipActivity.class);
					intent3.putExtra("path", path);
					cursor.close();
					startActivityForResult(intent3, IMAGE_COMPLETE);

				}
			}
			break;
		case IMAGE_COMPLETE:
			// Without a result intent nothing is decoded or uploaded.
			if (data != null) {
				String temppath = data.getStringExtra("path");

				Log.e(TAG, temppath);
				Log.e(TAG, "asdasdasdasd" + getLocalBitmap(temppath));
				setPicToView(temppath);
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the avatar opens the photo popup; every other known id starts its screen through
		// jump, and any other id is ignored.
		switch (v.getId()) {
		// 头像
		case R.id.circle_head_person:
			initPopupWindow();
			break;
		// 我的处方
		case R.id.myrecipe:
			jump(MyChuFangActivity.class);
			break;
		// 我的钱包
		case R.id.my_purse:
			jump(MyWalletActivity.class);
			break;
		// 我的病人
		case R.id.my_bingren:
			jump(MyBingRenActivity.class);
			break;
		// 医师档案
		case R.id.doctor_files:
			jump(YiShiDangAnActivity.class);
			break;
		// 我的关注
		case R.id.my_attention:
			jump(MyGuanZhuActivity.class);
			break;
		// 设置
		case R.id.mysetting:
			jump(MySheZhiActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 压缩并上传头像
	 * 
	 * @param temp
	 */
	private void setPicToView(String temp) {

		// Decoding and compression run on the calling thread; only the upload moves to the worker.
		// getLocalBitmap returns null when the file cannot be opened.
		final Bitmap photo = GraphicsBitmapUtils
				.compressImage(GraphicsBitmapUtils.comp(getLocalBitmap(temp)));

		// The worker's only way back to the views is the handler, which receives the same
		// compressed bitmap whatever the upload outcome.
		new Thread() {

			public void run() {

				byte[] photodata = GraphicsBitmapUtils.Bitmap2Bytes(photo);
				UploadFile uploadFile = new UploadFile(uploadUrl);
				boolean isUploadSuccess = false;
				try {
					// An IOException leaves isUploadSuccess false, so it is reported to the
					// handler the same way as an upload that returned false.
					isUploadSuccess = uploadFile.defaultUploadMethod(photodata,
							filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e(TAG, "isUploadSuccess--->" + isUploadSuccess);
				Log.e(TAG, "filename--->" + filename);

				if (isUploadSuccess) {
					handler.obtainMessage(0, photo).sendToTarget();
				} else {
					// what -1 takes the handler's failure branch, which still shows the local
					// bitmap.
					handler.obtainMessage(-1, photo).sendToTarget();
				}

			}
		}.start();
	}

	/**
	 * 跳转
	 * 
	 * @param clazz
	 */
	private void jump(Class<?> clazz) {
		// Starts the given activity with no extras.
		Intent intent = new Intent(getActivity(), clazz);
		startActivity(intent);
	}

	/**
	 * 初始化标题栏
	 * 
	 */
	private void initTitle(View rootview) {
		TextView title = (TextView) rootview.findViewById(R.id.title_person_tv);
		title.setText("个人中心");
		final TextView title_righttv = (TextView) rootview
				.findViewById(R.id.title_right_tv);
		title_righttv.setTextSize(14);
		title_righttv.setText("切换账号");
		// The right-hand title text is hidden and its listener does nothing, so it is neither
		// visible nor active.
		title_righttv.setVisibility(View.GONE);
		title_righttv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		ImageView backImg = (ImageView) rootview
				.findViewById(R.id.title_back_img);
		// INVISIBLE keeps the back arrow's space in the title layout while not showing it.
		backImg.setVisibility(View.INVISIBLE);
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}

	private void initPopupWindow() {
		/**
		 * 实例化 popupWindow 并设置 弹出菜单的布局
		 */
		popupWindow = new PopupWindow(getActivity());
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_layout, null);
		Button takePhoto = (Button) view.findViewById(R.id.take_photo);
		final Button Album_photo = (Button) view.findViewById(R.id.Album_photo);
		final Button cancle = (Button) view.findViewById(R.id.cancel);

		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// A new millisecond name for each capture keeps each photo in its own file;
				// onActivityResult reads this same field to find it.
				photoSaveName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath,
						photoSaveName));
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTO_REQUEST_TAKEPHOTO);// 用户点击了从照相机获取

			}

		});

		// 从图库选择头像
		Album_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});

		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();

			}
		});

		// Content, size, background and touch settings must be applied before showAtLocation at
		// the end.
		SetPopupWindowLayout(view, popupWindow);

		view.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout's top is its offset within the full-screen content, so an ACTION_UP
				// above the menu panel, for example y 300 with a top of 900, dismisses the popup;
				// returning true consumes every touch on the backdrop.
				int height = view.findViewById(R.id.pop_layout).getTop();

				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < height) {

						popupWindow.dismiss();
					}
				}

				return true;
			}
		});
		// 设置popupWindow的显示位置
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/*
	 * 从Sd卡获取图片
	 */
	public static Bitmap getLocalBitmap(String url) {
		// Also returns null when the file opens but BitmapFactory cannot decode it.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 设置弹出窗口的背景、尺寸、动画及触摸属性
	 */
	@SuppressWarnings("deprecation")
	private void SetPopupWindowLayout(View view, PopupWindow popupWindow) {

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setContentView(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);
		// Focus lets the popup receive the back key, and with a background drawable set, touches
		// outside its content dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

	}

}
