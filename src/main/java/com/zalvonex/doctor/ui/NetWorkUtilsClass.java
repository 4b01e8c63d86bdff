/*
 * Returns true only when the system reports an active network that is connected; with no active
 * network it returns false.
 */
package com.zalvonex.doctor.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态 */
public class NetWorkUtilsClass {
	public static boolean isNetWorkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
