/*
 * Writes text to the Android log at five levels under a single tag, and every call is gated by one
 * constant flag.
 */
package com.zalvonex.doctor.utils;

import android.util.Log;

/**
 * 用来输出Log信息
 */@SuppressWarnings("unused")
 public class LogUtil {

	 private static final String TAG = "Doctor";
	 
	 /**
	  * Because it is a constant true, every logX call currently writes; changing it to false
	  * silences all five at once.
	  */
	 private static final boolean flag=true;//这个布尔值表示控制是否在开发前期，中期，后期输出log信息

	 public static void logD(String text) {
		 if(flag)
		 Log.d(TAG, text);
	 }

	 public static void logE(String text) {
		 if(flag)
		 Log.e(TAG, text);
	 }

	 public static void logV(String text) {
		 if(flag)
		 Log.v(TAG, text);
	 }

	 public static void logW(String text) {
		 if(flag)
		 Log.w(TAG, text);
	 }

	 public static void logI(String text) {
		 if(flag)
		 Log.i(TAG, text);
	 }

 }
