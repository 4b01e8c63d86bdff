/*
 * Reads and writes one private "config" SharedPreferences file, returning "" or false for absent
 * keys, and validates phone numbers.
 */
package com.zalvonex.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences 工具及校验 */
public class Util {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static String getString(String key, Context context) {
		return sp(context).getString(key, "");
	}

	public static void putString(String key, String value, Context context) {
		// commit writes synchronously before returning.
		sp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, Context context) {
		return sp(context).getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	/** 11位大陆手机号 */
	public static boolean isPhone(String phone) {
		// The whole string must match: a 1, then a digit from 3 to 9, then nine more digits.
		// "13812345678" passes, "12812345678" fails, and null fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
