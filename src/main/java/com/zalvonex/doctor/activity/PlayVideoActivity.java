/*
 * Plays a remote video sized to the screen. onCreate reads the "videourl" and "id" extras,
 * measures the display and calls initView. initView builds the stream address by appending the
 * extra to a fixed base address and wires the view's listeners. The view is looked up only when
 * the extra is non-empty, which is why the later sizing step checks it for null. Playback begins
 * once the player reports it is prepared, and the activity finishes itself when the video ends.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.util.FullVideoView;
import com.zalvonex.doctor.utils.LogUtil;

/**
 * 视频播放页面
 * 
 */
public class PlayVideoActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private ProgressBar progressBar;
	/**
	 * Display size in pixels, read once in onCreate and copied into the video view's layout
	 * params.
	 */
	private int width, height;
	private FullVideoView videoView;
	private Uri uri;
	private String VideoUrl;
	private String VideoId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playvideo_layout);
		// 取处传递过来的连接地址
		VideoUrl = getIntent().getStringExtra("videourl");

		VideoId = getIntent().getStringExtra("id");

		//实时获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		LogUtil.logD(width+"");
		LogUtil.logD("height"+height);
		initView();
		// 地址为空时控件未初始化
		if (videoView != null) {
			// The cast assumes the view's parent is a RelativeLayout; any other parent type would
			// make this line throw ClassCastException.
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) videoView.getLayoutParams();
			lp.width=width;
			lp.height=height;
			videoView.setLayoutParams(lp);
		}
		LogUtil.logD(VideoUrl+VideoId);

	}

	private void initView() {
		if (TextUtils.isEmpty(VideoUrl)) {
			Toast.makeText(this, "视频出错", Toast.LENGTH_SHORT).show();
		} else {
			// The extra is a path relative to the base, so "videos/a.mp4" becomes the base address
			// followed by "videos/a.mp4".
			uri = Uri.parse("http://app.doctor.example/mydoctor/" + VideoUrl);

			// 初始化控件
			videoView = (FullVideoView) findViewById(R.id.video_view);
			progressBar = (ProgressBar) findViewById(R.id.video_progress);

			//设置在线播放地址
			videoView.setVideoURI(uri);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Hides the loading spinner only after preparation, so it stays visible for
					// the whole buffering phase.
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					videoView.start();
				}
			});
			videoView.requestFocus();
			//设置监听播放是否完毕的监听
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.logD("121212"+extra);
					// Returning false leaves the error to the view's default handling instead of
					// consuming it here.
					return false;
				}
			});
			
			videoView.setMediaController(new MediaController(this));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Closing on completion returns the user to the previous screen without any replay option.
		this.finish();
	}

}
