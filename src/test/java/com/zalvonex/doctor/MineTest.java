/*
 * Robolectric tests cover the mine tab and the screens it opens: avatar capture and clipping, the
 * doctor archive, settings, account security, phone and password changes, and the about pages.
 * Tests sign in with login, open screens with open, and wait on toasts. Results are checked both
 * in the views and through direct call requests to the test server. The avatar tests chain three
 * helpers: pick starts the camera or gallery from the avatar popup, photo writes a one-colour
 * picture where the app will read it, and clip runs ClipActivity and hands its result back to
 * MainActivity.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonex.doctor.activity.*;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.ClipActivity;
import com.zalvonex.doctor.ui.DynamicPost;
import com.zalvonex.doctor.utils.Util;

import io.rong.imkit.RongContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTest {

	private static MainActivity mine() {
		// External storage is marked mounted before the screen opens, and idle then runs the tab
		// switch so that the mine fragment's views exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		main.findViewById(R.id.controller_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void opens(Activity a, int id, Class<?> cls) {
		click(a, id);
		assertEquals(cls.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads pixel (1,1) of the avatar; the pictures used are one colour, so a single pixel tells
	 * which picture is shown. A drawable that is not a BitmapDrawable makes the cast throw.
	 */
	private static int pixel(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.circle_head_person)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	/**
	 * Writes a 300 by 200 picture filled with one colour as a quality-90 JPEG. The parent folders
	 * are made first because FileOutputStream fails when they are missing.
	 */
	private static void photo(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffcc2222);
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/**
	 * Opens the avatar popup, clicks the chosen option (camera or album) and returns the intent
	 * that was started for it.
	 */
	private static Intent pick(MainActivity main, int id) {
		click(main, R.id.circle_head_person);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick());
		return shadowOf(main).getNextStartedActivity();
	}

	/** Clips the picture ClipActivity was started with, hands the square back and returns the picture's path. */
	private static String clip(MainActivity main) {
		// The started intent opens ClipActivity and is also the request that receiveResult matches
		// the result against.
		Intent in = shadowOf(main).getNextStartedActivity();
		ClipActivity clip = open(ClipActivity.class, in);
		click(clip, R.id.id_action_clip);
		// Waits for the clip screen to finish before reading its result code and data.
		waitUntil("clip", clip::isFinishing);
		shadowOf(main).receiveResult(in, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		return in.getStringExtra("path");
	}

	/**
	 * Presses the latest alert dialog's positive button, then runs the work that the press queued
	 * on the main looper.
	 */
	private static void dialogOk() {
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void minePage() {
		MainActivity main = mine();
		ImageView avatar = (ImageView) main.findViewById(R.id.circle_head_person);
		// The avatar starts as the tx_yuan resource and is replaced once the server's avatar is
		// loaded, which the pixel colour shows.
		assertEquals(R.drawable.tx_yuan, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		waitUntil("server avatar", () -> pixel(main) == 0xff3388cc);
		opens(main, R.id.myrecipe, MyChuFangActivity.class);
		opens(main, R.id.my_purse, MyWalletActivity.class);
		opens(main, R.id.my_bingren, MyBingRenActivity.class);
		opens(main, R.id.doctor_files, YiShiDangAnActivity.class);
		opens(main, R.id.my_attention, MyGuanZhuActivity.class);
		opens(main, R.id.mysetting, MySheZhiActivity.class);
	}

	@Test
	public void avatarFromCamera() throws Exception {
		MainActivity main = mine();
		Intent cam = pick(main, R.id.take_photo);
		// The camera intent names an output Uri. The test writes the photo there itself and
		// returns RESULT_OK with no data, because the picture is in the file.
		String out = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		photo(new File(out));
		shadowOf(main).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals(out, clip(main));
		waitToast("头像上传成功");
		assertEquals(0xffcc2222, pixel(main));
		// After the upload, the stored avatar path and the chat user cache both point at the new
		// picture; the cache holds the server's base address joined with that path.
		assertEquals("upload/avatar/u1.jpg", Constants.doctorimage);
		assertEquals("http://www.medserver.example/mydoctor/upload/avatar/u1.jpg",
				RongContext.getInstance().getUserInfoFromCache("1").getPortraitUri().toString());
	}

	@Test
	public void avatarCameraCancelledAndGalleryUploadFails() throws Exception {
		MainActivity main = mine();
		// A cancelled camera result must start nothing, including ClipActivity.
		shadowOf(main).receiveResult(pick(main, R.id.take_photo), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.jpg");
		// Inserts a MediaStore image row and reads back its DATA path, then writes the picture
		// there so that the gallery Uri leads to a real file.
		Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = app().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		assertTrue(c.moveToFirst());
		File f = new File(c.getString(0));
		c.close();
		photo(f);
		shadowOf(main).receiveResult(pick(main, R.id.Album_photo), Activity.RESULT_OK, new Intent().setData(uri));
		// With the upload forced to fail, clip still returns the gallery file's path, and the
		// failure toast follows.
		System.setProperty("http.proxyPort", "1");
		assertEquals(f.getPath(), clip(main));
		waitToast("获得图片，但是头像上传失败");
	}

	@Test
	public void archive() {
		login(PHONE, PASSWORD);
		// Opened with no intent, so the filled fields come from the signed-in doctor's data.
		YiShiDangAnActivity a = open(YiShiDangAnActivity.class, null);
		assertEquals("王明", text(a, R.id.yishi_name_et));
		assertEquals("主治医师", text(a, R.id.yishi_zhicheng_et));
		assertEquals(PHONE, text(a, R.id.yishi_tel_et));
		type(a, R.id.yishi_clinic_et, "仁和诊所");
		// Save checks sex before accepting the form. After the retry, the server's login reply
		// shows sex stored as "2" for the value typed, along with the new address.
		click(a, R.id.yishi_save_btn);
		assertEquals("请输入性别", ShadowToast.getTextOfLatestToast());
		type(a, R.id.yishi_sex_et, "女");
		type(a, R.id.yishi_address_et, "体育西路2号");
		click(a, R.id.yishi_save_btn);
		waitToast("保存成功");
		String doc = call("/mydoctor/app/user/login", "phone=" + PHONE + "&password=" + PASSWORD + "&flag=doctor");
		assertTrue(doc, doc.contains("\"sex\":\"2\"") && doc.contains("\"clinicAdress\":\"体育西路2号\""));
		type(a, R.id.yishi_start_et, "2001");
		type(a, R.id.yishi_end_et, "2006");
		click(a, R.id.yishi_add_btn);
		assertEquals("请输入学校", ShadowToast.getTextOfLatestToast());
		type(a, R.id.yishi_school_et, "中山大学");
		click(a, R.id.yishi_add_btn);
		waitToast("添加成功");
		ListView lv = (ListView) a.findViewById(R.id.yishi_edu_listview);
		// Education rows read start, " - ", end, two spaces, then the school.
		assertEquals("2001 - 2006  中山大学", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
	}

	@Test
	public void walletAndFollows() {
		assertEquals("我的钱包", text(open(MyWalletActivity.class, null), R.id.title_person_tv));
		assertEquals("我的关注", text(open(MyGuanZhuActivity.class, null), R.id.title_person_tv));
	}

	@Test
	public void settings() {
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		// Auto-login is turned on first so that clearing it on exit can be seen.
		Util.putBoolean("isautoLogin", true, app());
		MySheZhiActivity s = open(MySheZhiActivity.class, null);
		opens(s, R.id.account_anquan_btn, ZhangHaoAnQ.class);
		opens(s, R.id.guanyu_btn, AboutApp.class);
		opens(s, R.id.lceupload_btn, DynamicPost.class);
		click(s, R.id.exit_btn);
		// Confirming exit clears auto-login, starts Login, and finishes both the settings screen
		// and the main screen.
		dialogOk();
		assertFalse(Util.getBoolean("isautoLogin", app()));
		assertEquals(Login.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void accountSecurity() {
		login(PHONE, PASSWORD);
		// Protection is enabled on the server first, with another device id, so the screen must
		// show the enabled image from the server state.
		call("/mydoctor/app/user/accountProtect", "userId=1&isDisable=true&deviceId=860000000000007");
		ZhangHaoAnQ z = open(ZhangHaoAnQ.class, null);
		assertEquals("王医生", text(z, R.id.tv_doctor_nickname));
		assertEquals(PHONE, text(z, R.id.tv_doctor_phone));
		waitUntil("server state", () -> z.findViewById(R.id.image_hengping_selector).getVisibility() == View.VISIBLE);
		// Tapping the enabled image turns protection off and tapping the normal image turns it
		// back on; the server then holds this device's DEVICE id.
		click(z, R.id.image_hengping_selector);
		waitToast("关闭保护!");
		click(z, R.id.image_hengping_normol);
		waitToast("开启保护");
		assertTrue(call("/mydoctor/app/user/isAccountProtect", "userId=1").contains("\"deviceId\":\"" + DEVICE + "\""));
		// With the device id changed, signing in goes to LoginProtectionActivity instead of the
		// main screen.
		device("860000000000009");
		assertEquals(LoginProtectionActivity.class.getName(), login(PHONE, PASSWORD).getComponent().getClassName());
		// An empty nickname is refused with a toast; a new one is saved and appears in the login
		// reply.
		type(z, R.id.tv_doctor_nickname, "");
		click(z, R.id.title_right_tv);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(z, R.id.tv_doctor_nickname, "王大夫");
		click(z, R.id.title_right_tv);
		waitToast("修改成功！");
		assertTrue(call("/mydoctor/app/user/login", "phone=" + PHONE + "&password=" + PASSWORD).contains("王大夫"));
	}

	@Test
	public void changePhone() {
		login(PHONE, PASSWORD);
		Change_Phone c = open(Change_Phone.class, null);
		assertEquals("138****8000", text(c, R.id.input_old_phone));
		click(c, R.id.get_authcode_tv);
		waitToast("验证码已发送！");
		// The code is checked first, then the new phone, then the server verifies the code: "0" is
		// refused, and the code the server last issued for PHONE passes.
		click(c, R.id.tijiao_code_btn);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(c, R.id.code_request_ed, "0");
		click(c, R.id.tijiao_code_btn);
		assertEquals("请输入绑定的手机号", ShadowToast.getTextOfLatestToast());
		type(c, R.id.input_new_phone, "13800138009");
		click(c, R.id.tijiao_code_btn);
		waitUntil("wrong code", () -> ShadowToast.showedToast("验证码错误！"));
		type(c, R.id.code_request_ed, server.lastCode(PHONE));
		click(c, R.id.tijiao_code_btn);
		waitUntil("changed", c::isFinishing);
		// Success finishes the screen, updates the phone in Constants and in stored preferences,
		// and the server then accepts the new phone for login.
		assertEquals("13800138009", Constants.phone);
		assertEquals("13800138009", Util.getString("phone", app()));
		assertTrue(call("/mydoctor/app/user/login", "phone=13800138009&password=" + PASSWORD).contains("\"state\":\"OK\""));
	}

	@Test
	public void updatePassword() {
		login(PHONE, PASSWORD);
		UpdatePsw u = open(UpdatePsw.class, null);
		// The complete button becomes clickable only once old-password text is typed.
		assertFalse(u.findViewById(R.id.complete_btn).isClickable());
		type(u, R.id.et_old_password, "1");
		assertTrue(u.findViewById(R.id.complete_btn).isClickable());
		// Each case holds the old password, the new one, the repeat and the expected toast. The
		// cases run in turn: missing old, missing new, missing repeat, too short ("abc12" has five
		// characters), mismatch, wrong old password on the server, then success.
		String[][] cases = { { "", "abc", "", "请输入当前密码" }, { "1", "", "", "请设置6-20位组合密码" }, { "1", "abc", "", "再次输入6-20位组合密码" },
				{ "1", "abc12", "abc12", "密码为6-20位字母、数字组合" }, { "1", "abc123", "abc124", "两次输入密码不一致！" },
				{ "000000", "abc123", "abc123", "原密码错误！" }, { PASSWORD, "abc123", "abc123", "密码修改成功" } };
		for (String[] c : cases) {
			type(u, R.id.et_old_password, c[0]);
			type(u, R.id.et_new_password, c[1]);
			type(u, R.id.et_agin_new_password, c[2]);
			click(u, R.id.complete_btn);
			waitToast(c[3]);
		}
		// The new password is stored locally and works for login.
		assertEquals("abc123", Util.getString("password", app()));
		assertEquals(MainActivity.class.getName(), login(PHONE, "abc123").getComponent().getClassName());
	}

	@Test
	public void about() {
		AboutApp a = open(AboutApp.class, null);
		opens(a, R.id.useguide_btn, UseGuideActivity.class);
		ImageView guide = (ImageView) open(UseGuideActivity.class, null).findViewById(R.id.useguide_iamge1);
		assertEquals(R.drawable.shiyongzhinan, shadowOf(guide.getDrawable()).getCreatedFromResId());
		// Customer service asks in a dialog, then starts a dial intent for the listed number
		// rather than a call.
		click(a, R.id.customservice_btn);
		dialogOk();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-00000000", dial.getDataString());
		opens(a, R.id.feedback_btn, FeedBackActivity.class);
		FeedBackActivity f = open(FeedBackActivity.class, null);
		click(f, R.id.title_right_tv);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(f, R.id.feedback_ed, "希望增加夜间模式");
		click(f, R.id.title_right_tv);
		waitToast("提交成功");
	}

	/** The camera's photo is found when the screen was made again while the camera was in front; an upload ending after the screen is made again still tells its result. */
	@Test
	public void avatarCameraAcrossRecreate() throws Exception {
		MainActivity main = mine();
		Intent cam = pick(main, R.id.take_photo);
		String out = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		photo(new File(out));
		// Recreating while the camera is in front replaces MainActivity. The result goes to the
		// new instance, read from MainActivity.instance, which must still know the camera's output
		// file.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		main = MainActivity.instance;
		shadowOf(main).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals(out, clip(main));
		// Recreating again while the upload runs; the success toast must still appear.
		main.recreate();
		waitToast("头像上传成功");
	}
}
