/*
 * Process-wide mutable statics shared by every screen. The strings start empty, PROVINCES stays
 * null until a location result arrives, and keshi_id starts at 0.
 */
package com.zalvonex.doctor.config;

/** 全局数据 */
public class Constants {
	public static String userid = "", doctorId = "", phone = "", RongYunToken = "", GetTokenString = "";
	public static String doctor_nickName = "", doctor_Name = "", doctorimage = "", ClinicId = "";
	public static String skill = "", applyProfessType = "", IsDisable = "", IsDisableId = "";
	public static String Leave_Content = "", doctor_keshi = "";
	/** 定位得到的省份 */
	public static String PROVINCES;
	public static int keshi_id;
}
