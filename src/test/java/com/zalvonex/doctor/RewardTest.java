/*
 * Exercises the reward halls (XuanShangActivity, RewardActivity), a reward's detail screen, the
 * full-size image screen and the doctor's patient lists against the test server under Robolectric.
 * Cells are read by asking the adapter for a fresh view, items are tapped through performItemClick
 * with the started intent taken from the activity's shadow, and popup buttons are pressed on the
 * latest PopupWindow the application shadow recorded. drag first idles the main looper, then sends
 * a straight finger path: downward to reload, upward at the end of the grid for the next page.
 * Several tests push the server into odd states with reflection, queued answers or a dead proxy
 * port and check that views and adapters stay in step.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalvonex.doctor.activity.ImageShowActivity;
import com.zalvonex.doctor.activity.MyBingRenActivity;
import com.zalvonex.doctor.activity.RewardActivity;
import com.zalvonex.doctor.activity.RewardSymPActivity;
import com.zalvonex.doctor.activity.XuanShangActivity;
import com.zalvonex.doctor.util.ImageLoadingDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.DoctorServer;

public class RewardTest extends AppTest {

	@Test // 悬赏大厅: grid of page 1, pull up adds page 2, pull down reloads page 1, a tap opens the details
	public void rewardHall() {
		XuanShangActivity a = hall();
		GridView g = grid(a);
		View c = cell(g, 0);
		assertEquals("张伟 年龄：34 悬赏：300元 长期失眠多梦，求调理方案", texts(c, R.id.mygrid_name_tv, R.id.mygrid_age_tv,
				R.id.mygrid_price_tv, R.id.mygrid_remark_tv));
		// Only the shape year-month-day hours:minutes is checked, not the value.
		assertTrue(text(c, R.id.mygrid_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Scrolling to the last of the 10 cells first makes the upward drag from y 400 to 0 a pull
		// at the end, which loads page 2 and gives 12.
		g.setSelection(9);
		drag(a.findViewById(R.id.xuanshang_gv), 400, 0);
		waitRows(g, 12);
		// Back at the top, a downward drag from 100 to 500 reloads page 1, back to 10.
		g.setSelection(0);
		drag(a.findViewById(R.id.xuanshang_gv), 100, 500);
		waitRows(g, 10);
		// The extras carry price as plain digits ("25000") and imageList as server-relative paths.
		Intent i = tap(a, g, 2);
		assertEquals(RewardSymPActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("孩子反复咳嗽 25000 1 王芳", i.getStringExtra("remark") + " " + i.getStringExtra("price") + " "
				+ i.getStringExtra("status") + " " + i.getStringExtra("name"));
		assertEquals(Arrays.asList("upload/reward/3_1.png", "upload/reward/3_2.png"), i.getStringArrayListExtra("imageList"));
	}

	@Test // RewardActivity started: the reward without images ("2") does not cut off the page
	public void rewardActivityKeepsWholePage() {
		login(PHONE, PASSWORD);
		RewardActivity a = open(RewardActivity.class, null);
		GridView g = grid(a);
		waitRows(g, 10);
		assertEquals("膝关节疼痛两年", text(cell(g, 1), R.id.mygrid_remark_tv));
		assertEquals("孩子反复咳嗽", text(cell(g, 2), R.id.mygrid_remark_tv));
	}

	@Test // 揭榜 popup: 取消 closes, 查看 opens the details, 揭榜 takes the reward for the doctor
	public void takeReward() {
		XuanShangActivity a = hall();
		GridView g = grid(a);
		// True only if the cell's button has a listener; the popup it opens is fetched from the
		// application shadow.
		assertTrue(cell(g, 0).findViewById(R.id.mygrid_btn).performClick());
		PopupWindow p = popupClick(R.id.cancel_btn3);
		assertTrue(!p.isShowing());
		cell(g, 1).findViewById(R.id.mygrid_btn).performClick();
		popupClick(R.id.chakan_btn1);
		assertEquals("膝关节疼痛两年", waitStarted(a).getStringExtra("remark"));
		cell(g, 0).findViewById(R.id.mygrid_btn).performClick();
		popupClick(R.id.jiebang_btn2);
		waitToast("揭榜成功,请到我的病人列表查看");
		// The taken reward leaves the hall: 10 cells become 9 and the former second cell moves to
		// the front.
		assertEquals(9, g.getAdapter().getCount());
		assertEquals("膝关节疼痛两年", text(cell(g, 0), R.id.mygrid_remark_tv));
		assertTrue(call("/mydoctor/app/reward/getMyPatients", "doctorId=1").contains("{\"id\":\"1\",\"patientId\":\"1\""));
	}

	@Test // 病人详情: fields, price in 万/亿, button and cost by status 1-4, friend request, call, image tap
	public void rewardDetails() {
		XuanShangActivity h = hall();
		RewardSymPActivity s = open(RewardSymPActivity.class, tap(h, grid(h), 2));
		// 25000 is shown in 万 (ten thousands): 25000 / 10000 = 2.5; status 1 hides both shoukuan
		// and the work cost.
		assertEquals("价格:¥2.5万", text(s, R.id.price_tv));
		assertEquals(View.GONE, s.findViewById(R.id.shoukuan).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.work_cost_tv).getVisibility());
		// 1.5亿 is 150,000,000, so large prices switch to 亿.
		assertEquals("价格:¥1.5亿", text(open(RewardSymPActivity.class, tap(h, grid(h), 4)), R.id.price_tv));
		// Taken rewards open the same detail screen with other statuses: position 1 shows the
		// waiting label, 3 the work cost, 2 a price below 10,000 written out (¥5000).
		MyBingRenActivity m = open(MyBingRenActivity.class, null);
		ListView l = (ListView) m.findViewById(R.id.myhuanzhe_listview);
		waitRows(l, 3);
		s = open(RewardSymPActivity.class, tap(m, l, 1));
		assertEquals("等待患者同意", text(s, R.id.shoukuan));
		s = open(RewardSymPActivity.class, tap(m, l, 3));
		assertEquals(View.GONE, s.findViewById(R.id.shoukuan).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.work_cost_tv).getVisibility());
		s = open(RewardSymPActivity.class, tap(m, l, 2));
		assertEquals("姓名:刘洋 年龄:61 颈椎病 价格:¥5000", texts(s.getWindow().getDecorView(), R.id.name_tv, R.id.age_tv,
				R.id.symptom_tv, R.id.price_tv));
		assertTrue(text(s, R.id.time_tv).startsWith("发布时间: 20"));
		GridView pics = (GridView) s.findViewById(R.id.pictures);
		assertEquals(1, pics.getAdapter().getCount());
		// A picture tap hands ImageShowActivity the full address: server base joined with the
		// relative upload path.
		assertEquals("http://www.clinic.example/mydoctor/upload/reward/14_1.png", tap(s, pics, 0).getStringExtra("zoomPath"));
		click(s, R.id.touchMe);
		// The positive button of the call dialog starts ACTION_DIAL, which only fills in the
		// number in the dialler.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent dial = waitStarted(s);
		assertEquals(Intent.ACTION_DIAL + " tel:13900000004", dial.getAction() + " " + dial.getData());
		// For this status shoukuan sends the request to the patient and then finishes the detail
		// screen.
		click(s, R.id.shoukuan);
		waitToast("请求已发送,等待患者确认");
		assertTrue(s.isFinishing());
	}

	@Test // 大图: loads from the server, loading dialog for 2 s, a touch closes it
	public void imageShow() {
		XuanShangActivity h = hall();
		RewardSymPActivity s = open(RewardSymPActivity.class, tap(h, grid(h), 0));
		// The loading dialog must already be showing once the activity is created.
		ImageShowActivity a = open(ImageShowActivity.class, tap(s, (GridView) s.findViewById(R.id.pictures), 1));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ImageLoadingDialog && d.isShowing());
		NetworkImageView v = (NetworkImageView) a.findViewById(R.id.zoom_image);
		// The served bitmap is 16 pixels wide, so width 16 shows it has arrived.
		waitUntil("image", () -> ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 16);
		waitUntil("dialog closed", () -> !d.isShowing());
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN anywhere is enough to finish the activity.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(a.isFinishing());
	}

	@Test // 我的病人: finished appointments with load more, taken rewards (one without images), tabs in step
	public void myPatients() {
		login(PHONE, PASSWORD);
		// Takes reward 2 for doctor 1 before the screen opens, so the right-hand list has 4
		// rewards instead of the 3 seen in other tests.
		call("/mydoctor/app/reward/setReward", "rewardId=2&doctorId=1");
		MyBingRenActivity m = open(MyBingRenActivity.class, null);
		ListView l = (ListView) m.findViewById(R.id.mybingren_listview);
		waitRows(l, 10);
		assertEquals("王芳 " + LocalDate.now() + " 11:00 血压复查 状态：2", texts(cell(l, 1), R.id.yet_name_tv, R.id.yet_time_tv,
				R.id.yet_remark_tv, R.id.yet_status_tv));
		// The adapter's last position is the load-more view: 10 + 2 = 12 after its click.
		cell(l, l.getAdapter().getCount() - 1).performClick();
		waitRows(l, 12);
		ViewPager vp = (ViewPager) m.findViewById(R.id.mybingren_vp);
		// A title click turns the pager and colours that title; turning the pager in code must
		// colour the first title back.
		click(m, R.id.myhuanzhe_tv2);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(m.getResources().getColor(R.color.bottom_buttonselect), ((TextView) m.findViewById(R.id.myhuanzhe_tv2)).getCurrentTextColor());
		vp.setCurrentItem(0);
		assertEquals(m.getResources().getColor(R.color.bottom_buttonselect), ((TextView) m.findViewById(R.id.mybingren_tv1)).getCurrentTextColor());
		ListView r = (ListView) m.findViewById(R.id.myhuanzhe_listview);
		waitRows(r, 4);
		Intent i = tap(m, r, 1);
		assertEquals("李娜 12 膝关节疼痛两年", i.getStringExtra("name") + " " + i.getStringExtra("PatuserId") + " " + i.getStringExtra("remark"));
	}

	@Test // 我的病人 of a doctor without finished appointments: empty hint
	public void myPatientsEmpty() {
		// Another device and account whose doctor has no finished appointments: the first load
		// answers 没有数据了 and the empty hint shows.
		device("860000000000002");
		login("13800138001", "654321");
		MyBingRenActivity m = open(MyBingRenActivity.class, null);
		waitToast("没有数据了");
		assertEquals(View.VISIBLE, m.findViewById(R.id.fragment_list_empty_hint_tv).getVisibility());
	}

	private static XuanShangActivity hall() {
		login(PHONE, PASSWORD);
		XuanShangActivity a = open(XuanShangActivity.class, new Intent(app(), XuanShangActivity.class));
		waitRows(grid(a), 10);
		return a;
	}

	private static GridView grid(Activity a) {
		// PullToRefreshGridView wraps the GridView; adapter and item calls go to the inner view.
		return ((PullToRefreshGridView) a.findViewById(R.id.xuanshang_gv)).getRefreshableView();
	}

	private static void waitRows(AdapterView<?> v, int n) {
		// A ListView's adapter also counts headers and footers, so they are subtracted: 10 rows
		// with one header and one footer count 12 before it; a GridView has none.
		int extra = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount() : 0;
		waitUntil(n + " rows", () -> v.getAdapter().getCount() - extra == n);
	}

	private static View cell(AdapterView<?> v, int pos) {
		// With no convertView the adapter builds a fresh bound copy of the cell, not the one on
		// screen.
		return v.getAdapter().getView(pos, null, v);
	}

	private static Intent tap(Activity a, AdapterView<?> v, int pos) {
		// Position doubles as item id; getNextStartedActivity returns and consumes the intent the
		// click started, or null when none did.
		v.performItemClick(cell(v, pos), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	private static PopupWindow popupClick(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing() && p.getContentView().findViewById(id).performClick());
		return p;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String texts(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		// Single spaces between texts, none before the first.
		for (int id : ids) b.append(b.length() == 0 ? "" : " ").append(text(v, id));
		return b.toString();
	}

	private static void drag(View v, int from, int to) {
		// Runs pending main-looper work first so the drag meets a settled view.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten equal steps in integer arithmetic: from 100 to 500 the moves land on 140, 180, …
		// 500, all with one timestamp.
		for (int k = 1; k <= 10; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test // 我的病人: a failed pull-down keeps both lists in step; an odd appointment leaves the rows before it shown
	public void myPatientsFailedPullAndOddAppointments() {
		login(PHONE, PASSWORD);
		MyBingRenActivity m = open(MyBingRenActivity.class, null);
		ListView l = (ListView) m.findViewById(R.id.mybingren_listview), r = (ListView) m.findViewById(R.id.myhuanzhe_listview);
		waitRows(l, 10);
		waitRows(r, 3);
		System.setProperty("http.proxyPort", "1");
		for (ListView v : new ListView[] { l, r }) {
			drag(v, 100, 500);
			// ListView caches its count until notified; equal counts mean the failed refresh kept
			// each list and its adapter in step.
			assertEquals(v.getAdapter().getCount(), v.getCount());
		}
		String p = "\"patient\":{\"name\":\"赵敏\",\"id\":\"9\"},\"status\":\"2\",\"remark\":\"复诊\"";
		String t = "\"appointmentTime\":{\"time\":\"" + System.currentTimeMillis() + "\"}";
		// No patient, no appointmentTime, a time given as date text; each follows one good
		// appointment.
		for (String bad : new String[] { "\"status\":\"2\",\"remark\":\"复诊\"," + t, p, p + ",\"appointmentTime\":{\"time\":\"" + LocalDate.now() + " 09:00\"}" }) {
			answer("{\"appoints\":[{" + p + "," + t + "},{" + bad + "}]}");
			drag(l, 100, 500);
			// One data row plus this list's two extra views.
			waitUntil("1 row", () -> l.getCount() == 3);
		}
	}

	@Test // both halls: a reward without an images key shows; a failed pull down leaves no stale cells; a refused hall reply
	@SuppressWarnings("unchecked")
	public void hallsAfterFailures() throws Exception {
		// Removes the images key from the first stored reward, so both halls meet a reward with no
		// image list at all.
		Field f = DoctorServer.class.getDeclaredField("rewards");
		f.setAccessible(true);
		((List<Map<String, Object>>) f.get(server)).get(0).remove("images");
		login(PHONE, PASSWORD);
		for (Class<? extends Activity> c : Arrays.asList(RewardActivity.class, XuanShangActivity.class)) {
			Activity a = open(c, null);
			PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.xuanshang_gv);
			GridView g = grid(a);
			waitRows(g, 10);
			// A missing images key still yields an empty imageList extra, not null.
			assertEquals(0, tap(a, g, 0).getStringArrayListExtra("imageList").size());
			System.setProperty("http.proxyPort", "1");
			// Drags the wrapper, not the inner grid, and waits for its refresh to end after the
			// failed request.
			drag(ptr, 100, 500);
			waitUntil("failed refresh", () -> !ptr.isRefreshing());
			assertEquals(g.getAdapter().getCount(), g.getCount());
			back();
		}
		// The error answer meets the hall's first load, which must leave the grid empty.
		answer("{\"state\":\"NO\",\"code\":\"500\"}");
		XuanShangActivity x = open(XuanShangActivity.class, null);
		replied();
		assertEquals(0, grid(x).getCount());
	}
}
