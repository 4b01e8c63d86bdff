/*
 * Drives the account screens end to end against the stub server from AppTest: launch and guide,
 * login and its errors, remembered password and auto-login, login protection by SMS code,
 * registration, password reset, the details form, certificate uploads and the terms page. Results
 * are read from toasts, started intents, the preferences read through Util and the static fields
 * of Constants, and some tests check the server's stored data through call. A toast decided on the
 * device is read at once, while one that needs a reply is awaited.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalvonex.doctor.activity.Law;
import com.zalvonex.doctor.activity.LoginProtectionActivity;
import com.zalvonex.doctor.activity.SuccessActivity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.DynamicPost;
import com.zalvonex.doctor.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Advances the main looper's clock without real waiting, which lets timers such as the splash
	 * delay or a countdown run out.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void started(Intent i, Class<?> cls) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	private static void waitShowed(String toast) {
		// Unlike waitToast, this accepts the toast if it was shown at any time, even after another
		// toast has become the latest.
		waitUntil(toast, () -> ShadowToast.showedToast(toast));
	}

	/**
	 * Does not wait for the reply; each caller waits for the toast it expects.
	 */
	private static Login tryLogin(String phone, String password) {
		Login l = open(Login.class, null);
		type(l, R.id.edt_login_mobile, phone);
		type(l, R.id.edt_login_pswinfo, password);
		click(l, R.id.btn_login_info);
		return l;
	}

	/**
	 * The clicked id picks the entry: title_right_tv leads to registration and
	 * tv_login_remenberpsw to password reset, and both open RegisterInfo.
	 */
	private static RegisterInfo registerFromLogin(int id) {
		Login l = open(Login.class, null);
		click(l, id);
		return open(RegisterInfo.class, shadowOf(l).getNextStartedActivity());
	}

	private static Intent launch() {
		// Starts from the launcher intent, then runs four seconds of looper time before taking the
		// activity that the splash started.
		Activity s = open(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		idle(4000);
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void startLocatesThenOpensGuideOnFirstRunAndLoginAfter() {
		// The property supplies the located province, and it is cleared in finally so later tests
		// start without it.
		System.setProperty("baidu.location.province", "广东省");
		try {
			started(launch(), GuideActivity.class);
			assertEquals("广东省", Constants.PROVINCES);
		} finally {
			System.clearProperty("baidu.location.province");
		}
		// With isFirst set, the same launch goes to Login instead of the guide.
		Util.putBoolean("isFirst", true, app());
		started(launch(), Login.class);
	}

	@Test
	public void guideButtonStoresIsFirstAndOpensLogin() {
		GuideActivity g = open(GuideActivity.class, null);
		click(g, R.id.guide_start_btn);
		assertTrue(Util.getBoolean("isFirst", app()));
		started(shadowOf(g).getNextStartedActivity(), Login.class);
	}

	@Test
	public void loginReachesMainOrProtection() throws Exception {
		Intent main = login(PHONE, PASSWORD);
		started(main, MainActivity.class);
		assertEquals("1 1 王明 1 rongtoken-1-a7f3c9", Constants.userid + " " + Constants.doctorId + " " + Constants.doctor_Name + " "
				+ Constants.ClinicId + " " + Constants.RongYunToken);
		open(MainActivity.class, main);
		// Reads the user info provider registered with RongIM from its private static field to
		// check what chat ids resolve to: id 1 gives a name and id 11 gives null.
		Field f = RongIM.class.getDeclaredField("provider");
		f.setAccessible(true);
		RongIM.UserInfoProvider chat = (RongIM.UserInfoProvider) f.get(null);
		assertEquals("王医生", chat.getUserInfo("1").getName());
		assertNull(chat.getUserInfo("11"));
		// This second account leads to the protection screen, which receives the phone number in
		// verify_phone.
		Intent i = login("13800138001", "654321");
		started(i, LoginProtectionActivity.class);
		assertEquals("13800138001", i.getStringExtra("verify_phone"));
	}

	@Test
	public void loginErrors() {
		// A ten-digit phone and an empty password are refused before any request is made, so the
		// latest toast is read at once. The unknown account and the wrong password need the
		// server's reply and are awaited.
		tryLogin("1380013800", PASSWORD);
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		tryLogin(PHONE, "");
		assertEquals("请输入登录密码!", ShadowToast.getTextOfLatestToast());
		tryLogin("13700000000", PASSWORD);
		waitToast("账户不存在!登录失败！");
		tryLogin(PHONE, "000000");
		waitToast("密码错误！登录失败！");
	}

	@Test
	public void rememberPasswordAndAutoLogin() {
		Login l = open(Login.class, null);
		// Tapping the row switches remembering on before the login.
		click(l, R.id.rl_login_rempsw);
		assertTrue(Util.getBoolean("isRemeberPassword", app()));
		started(login(PHONE, PASSWORD), MainActivity.class);
		assertEquals(PASSWORD, Util.getString("password", app()));
		l = open(Login.class, null);
		assertEquals(PASSWORD, text(l, R.id.edt_login_pswinfo));
		// Unchecking remembering and logging in again stores an empty password.
		click(l, R.id.image_norempsw_login);
		assertFalse(Util.getBoolean("isRemeberPassword", app()));
		click(l, R.id.btn_login_info);
		waitStarted(l);
		assertEquals("", Util.getString("password", app()));
		l = open(Login.class, null);
		// Auto-login also switches remembering on. After one login, opening Login starts
		// MainActivity by itself.
		click(l, R.id.tv_autologin);
		assertTrue(Util.getBoolean("isautoLogin", app()) && Util.getBoolean("isRemeberPassword", app()));
		login(PHONE, PASSWORD);
		started(waitStarted(open(Login.class, null)), MainActivity.class);
	}

	@Test
	public void loginProtectionVerifiesSmsCode() {
		LoginProtectionActivity p = open(LoginProtectionActivity.class, login("13800138001", "654321"));
		type(p, R.id.input_verify_ed, "123456");
		// Committing before any code was requested is refused locally.
		click(p, R.id.commit_verify_code_btn);
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
		click(p, R.id.request_code_btn);
		waitToast("验证码已发送！");
		type(p, R.id.input_verify_ed, "x");
		click(p, R.id.commit_verify_code_btn);
		// waitShowed is used here because the latest toast may already have been replaced.
		waitShowed("验证码错误！");
		// lastCode returns the code the server sent, so this entry is accepted.
		type(p, R.id.input_verify_ed, server.lastCode("13800138001"));
		// A commit with no device id comes first and its result is not checked. Once the id is
		// restored, the same code reaches MainActivity and the server lists the device for user 2.
		device(null);
		click(p, R.id.commit_verify_code_btn);
		device(DEVICE);
		click(p, R.id.commit_verify_code_btn);
		started(waitStarted(p), MainActivity.class);
		assertTrue(call("/mydoctor/app/user/isAccountProtect", "userId=2").contains(DEVICE));
	}

	@Test
	public void registerReachesDetails() {
		RegisterInfo r = registerFromLogin(R.id.title_right_tv);
		type(r, R.id.phone_edt, PHONE);
		click(r, R.id.request_code_btn);
		// The seeded number is already registered, so a new number is used next.
		waitToast("手机号码已注册！");
		type(r, R.id.phone_edt, "13700000001");
		click(r, R.id.request_code_btn);
		waitToast("验证码已发送！");
		// The code button stays disabled during the countdown and is enabled again after 60
		// seconds of looper time.
		assertFalse(r.findViewById(R.id.request_code_btn).isEnabled());
		idle(60000);
		assertTrue(r.findViewById(R.id.request_code_btn).isEnabled());
		type(r, R.id.code_edt, server.lastCode("13700000001"));
		type(r, R.id.passwd_edt, "abc123");
		type(r, R.id.repeat_passwd_edt, "abc123");
		click(r, R.id.next_tv);
		Intent i = waitStarted(r);
		started(i, RegisteDetails.class);
		assertEquals("13700000001", i.getStringExtra("phone"));
	}

	@Test
	public void registerErrors() {
		RegisterInfo r = registerFromLogin(R.id.title_right_tv);
		type(r, R.id.phone_edt, "13700000001");
		type(r, R.id.passwd_edt, "abc123");
		click(r, R.id.next_tv);
		// Each step clears one local check in turn: the missing code, the unequal passwords, then
		// a five-character password. The last form is valid but carries a code the server never
		// sent.
		assertEquals("请输入短信验证码!", ShadowToast.getTextOfLatestToast());
		type(r, R.id.code_edt, "123456");
		type(r, R.id.repeat_passwd_edt, "abc124");
		click(r, R.id.next_tv);
		assertEquals("两次填写密码不一致!", ShadowToast.getTextOfLatestToast());
		type(r, R.id.passwd_edt, "abc12");
		type(r, R.id.repeat_passwd_edt, "abc12");
		click(r, R.id.next_tv);
		assertEquals("密码为6-20位字母、数字组合", ShadowToast.getTextOfLatestToast());
		type(r, R.id.passwd_edt, "abc123");
		type(r, R.id.repeat_passwd_edt, "abc123");
		click(r, R.id.next_tv);
		waitShowed("验证码错误！");
	}

	@Test
	public void resetPasswordThenOnlyNewOneLogsIn() {
		Login l = open(Login.class, null);
		// The forgot-password label must sit outside rl_login_rempsw, the row whose click toggled
		// remembering in the test above.
		assertEquals("忘记密码", text(l, R.id.tv_login_remenberpsw));
		assertNull(l.findViewById(R.id.rl_login_rempsw).findViewById(R.id.tv_login_remenberpsw));
		RegisterInfo r = registerFromLogin(R.id.tv_login_remenberpsw);
		type(r, R.id.phone_edt, "13700000000");
		click(r, R.id.request_code_btn);
		// An unknown number is refused, while the seeded number gets a code.
		waitToast("帐号不存在");
		type(r, R.id.phone_edt, PHONE);
		click(r, R.id.request_code_btn);
		waitToast("验证码已发送！");
		type(r, R.id.code_edt, server.lastCode(PHONE));
		type(r, R.id.passwd_edt, "abc123");
		type(r, R.id.repeat_passwd_edt, "abc123");
		click(r, R.id.next_tv);
		waitToast("重置密码提交成功，请先登录！");
		// After the reset the old password fails and only the new one logs in.
		tryLogin(PHONE, PASSWORD);
		waitToast("密码错误！登录失败！");
		started(login(PHONE, "abc123"), MainActivity.class);
	}

	private RegisteDetails details(int clinic) {
		// The form is given the phone extra that RegisterInfo passes to it.
		RegisteDetails d = open(RegisteDetails.class, new Intent(app(), RegisteDetails.class).putExtra("phone", PHONE));
		Spinner c = (Spinner) d.findViewById(R.id.Clinic_Spinner), k = (Spinner) d.findViewById(R.id.keshi_spinner);
		// Clinic and department counts of 4 and 5 show that both lists have loaded.
		waitUntil("spinners", () -> c.getCount() == 4 && k.getCount() == 5);
		c.setSelection(clinic);
		// A short idle lets the selection callback run before the fields are filled.
		idle(100);
		// Each field gets a distinct value built from its id.
		for (int id : new int[] { R.id.mName_et, R.id.zhicheng_et, R.id.mzsphone_et, R.id.maddress, R.id.mcontent_et, R.id.brief_clinic })
			type(d, id, "测试" + id);
		return d;
	}

	@Test
	public void detailsSubmitOpensSuccess() {
		RegisteDetails d = details(0);
		// With the name cleared, submitting shows the name toast. With a name, submitting opens
		// SuccessActivity and stores the clinic id, clinic name and doctor id.
		type(d, R.id.mName_et, "");
		click(d, R.id.title_right_tv);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(d, R.id.mName_et, "赵六");
		click(d, R.id.title_right_tv);
		started(waitStarted(d), SuccessActivity.class);
		assertEquals("1", Util.getString("clinicId", app()));
		assertEquals("仁和诊所", Util.getString("clinicName", app()));
		assertEquals("1", Util.getString("doctorId", app()));
		assertTrue(call("/mydoctor/app/user/login", "phone=" + PHONE + "&password=" + PASSWORD + "&flag=doctor").contains("赵六"));
	}

	@Test
	public void detailsWithOtherClinicAddsIt() {
		// With position 3 selected, the typed clinic name is submitted and then appears in the
		// server's clinic list.
		RegisteDetails d = details(3);
		type(d, R.id.inputClinicName_et, "新华诊所");
		click(d, R.id.title_right_tv);
		started(waitStarted(d), SuccessActivity.class);
		assertEquals("新华诊所", Util.getString("clinicName", app()));
		assertTrue(call("/mydoctor/app/user/getClinics", null).contains("新华诊所"));
	}

	@Test
	public void detailsFailuresAreShown() {
		RegisteDetails d = details(3);
		type(d, R.id.inputClinicName_et, "新华诊所");
		// The canned refusal replaces the server's reply, so the submit fails with its toast.
		answer("{\"state\":\"NO\",\"code\":\"500\"}");
		click(d, R.id.title_right_tv);
		waitToast("提交失败！");
		// The empty object stays the reply for the rest of the test, so neither list fills.
		answer("{}");
		d = open(RegisteDetails.class, new Intent(app(), RegisteDetails.class).putExtra("phone", PHONE));
		// No view change marks the arrival of the two list replies, so 1.5 seconds of real time
		// are waited out instead.
		long end = System.currentTimeMillis() + 1500;
		waitUntil("both lists' replies", () -> System.currentTimeMillis() > end);
		type(d, R.id.mName_et, "赵六");
		click(d, R.id.title_right_tv);
		// With no clinic chosen or typed, the submit is refused locally.
		assertEquals("请选择诊所或者输入诊所名", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Completes the picker started by the click by handing back RESULT_OK with the given data.
	 */
	private static void pick(DynamicPost p, int id, Intent result) {
		click(p, id);
		ShadowActivity.IntentForResult i = shadowOf(p).getNextStartedActivityForResult();
		shadowOf(p).receiveResult(i.intent, Activity.RESULT_OK, result);
	}

	private static String path(Uri uri) {
		// The DATA column gives the file path that the media row points to.
		try (Cursor c = app().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void certificatesUploadAndShowAgain() throws Exception {
		Util.putString("doctorId", "2", app());
		login(PHONE, PASSWORD);
		SuccessActivity s = open(SuccessActivity.class, null);
		click(s, R.id.perfectInfo);
		DynamicPost p = open(DynamicPost.class, shadowOf(s).getNextStartedActivity());
		assertEquals("资料完善", text(p, R.id.title_person_tv));
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "cert.png");
		// A new media row supplies a path, and a 40×30 PNG is written there so both pickers return
		// a readable image.
		Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		String path = path(uri);
		new File(path).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(p, R.id.add_zhengshu1, new Intent().setData(uri));
		pick(p, R.id.add_zhengshu2, new Intent().setData(uri));
		click(p, R.id.upload_btn1);
		assertEquals("请填写医师资格证书编号", ShadowToast.getTextOfLatestToast());
		type(p, R.id.zhengshu_ed1, "110001");
		// The proxy is moved to port 1, and the awaited failure toast shows the upload fails.
		// back() then restores the server so the retry succeeds.
		System.setProperty("http.proxyPort", "1");
		click(p, R.id.upload_btn1);
		waitToast("上传照片失败,请重试");
		back();
		click(p, R.id.upload_btn1);
		waitToast("上传资格证书成功");
		assertTrue(call("/mydoctor/app/user/login", "phone=" + PHONE + "&password=" + PASSWORD + "&flag=doctor").contains("110001"));
		type(p, R.id.zhengshu_ed2, "220002");
		click(p, R.id.upload_btn2);
		waitToast("上传职业证书成功");
		// The storefront picker returns its paths under select_result, here the same image twice.
		pick(p, R.id.add_mentou, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(path, path))));
		click(p, R.id.upload_btn3);
		waitToast("上传门头及内景成功");
		System.setProperty("http.proxyPort", "1");
		click(p, R.id.upload_btn3);
		waitToast("上传照片失败,请重试");
		back();
		// Reopening the screen shows both saved numbers and loads the second certificate at its
		// 40-pixel width.
		p = open(DynamicPost.class, null);
		assertEquals("110001", text(p, R.id.zhengshu_ed1));
		assertEquals("220002", text(p, R.id.zhengshu_ed2));
		ImageView iv = (ImageView) p.findViewById(R.id.add_zhengshu2);
		waitUntil("certificate image", () -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 40);
	}

	@Test
	public void termsLinkShowsLaw() throws Exception {
		RegisterInfo r = registerFromLogin(R.id.title_right_tv);
		click(r, R.id.tv_register_look);
		Law law = open(Law.class, shadowOf(r).getNextStartedActivity());
		// The terms text must equal the law.txt asset read as UTF-8.
		assertEquals(new String(app().getAssets().open("law.txt").readAllBytes(), "UTF-8"), text(law, R.id.law_tv2));
	}
}
