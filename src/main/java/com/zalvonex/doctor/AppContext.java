/*
 * Sets up process-wide services when the app starts and hands them out through a static handle.
 * onCreate stores itself in the static field and builds one shared HttpUtils. It also initialises
 * the global ImageLoader with the default configuration and builds one DisplayImageOptions. These
 * options show the platform gallery icon while loading, for empty URIs and on failure, and they
 * cache in memory and on disk. RongIM is initialised only when getCurProcessName matches the
 * package name.
 */
package com.zalvonex.doctor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

public class AppContext extends Application {
	/**
	 * Set only in onCreate, so getapp returns null before the Application has been created.
	 */
	private static AppContext app;
	private HttpUtils httpUtils;
	private DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		httpUtils = new HttpUtils();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.ic_menu_gallery)
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery).showImageOnFail(android.R.drawable.ic_menu_gallery)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// 融云只在主进程初始化
		if (getPackageName().equals(getCurProcessName(this))) {
			RongIM.init(this);
		}
	}

	public static AppContext getapp() {
		return app;
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public DisplayImageOptions getImageOptions() {
		return options;
	}

	/** 当前进程名 */
	public static String getCurProcessName(Context context) {
		// Looks for this process's pid among the running processes. If the list is null or has no
		// match, it falls back to the package name, so onCreate then treats the process as the
		// main one.
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}
}
