/*
 * Drives the appointment screen's three tabs (pending, approved, today) against the test server
 * inherited as server, reaching the screen through the home page icon. Helpers find each tab's
 * ListView through the activity's listfg fragments, flatten the data rows to "name|time|remark;"
 * text, tap row buttons and fake a downward pull with raw touch events. Tests compare rows with
 * the server's fixture, then change server state over HTTP, through reflection on DoctorServer's
 * private appoint method and appoints list, or through queued answers, and pull again to see the
 * list follow. The helpers assume one extra view at each end of every list.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonex.doctor.activity.ReservationActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.DoctorServer;

public class ReservationTest extends AppTest {
	/**
	 * Dates in LocalDate's ISO form (year, month and day joined by hyphens), the form the time
	 * column is compared against; NEXT is the day after DAY.
	 */
	private static final String DAY = LocalDate.now().toString(), NEXT = LocalDate.now().plusDays(1).toString();
	/**
	 * One day in milliseconds: 24 × 3,600,000 = 86,400,000, as a long.
	 */
	private static final long DAY_MS = 24 * 3600000L;

	/**
	 * Logs in, waits for the home icon to exist, taps it, and builds the activity from the intent
	 * the tap started, so the click never runs against a home page without its icon.
	 */
	private ReservationActivity open() {
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		waitUntil("home", () -> main.findViewById(R.id.yuyue_iv) != null);
		click(main, R.id.yuyue_iv);
		return open(ReservationActivity.class, waitStarted(main));
	}

	/**
	 * Tabs 0 and 1 reuse the id finish_listview in separate fragments, so the lookup must go
	 * through the tab's own fragment view; only tab 2 uses dayrenshu_listview.
	 */
	private static ListView list(ReservationActivity a, int tab) {
		return (ListView) a.listfg.get(tab).getView().findViewById(tab == 2 ? R.id.dayrenshu_listview : R.id.finish_listview);
	}

	private static int hint(ReservationActivity a, int tab) {
		return a.listfg.get(tab).getView().findViewById(R.id.fragment_list_empty_hint_tv).getVisibility();
	}

	/**
	 * Skips the first and last positions, the extra views, and joins the first three TextViews of
	 * each row; three rows give a count of 5 and i = 1..3.
	 */
	private static String rows(ListView lv) {
		String s = "";
		for (int i = 1; i < lv.getCount() - 1; i++) {
			ViewGroup r = (ViewGroup) lv.getAdapter().getView(i, null, lv);
			for (int k = 0; k < 3; k++) s += ((TextView) r.getChildAt(k)).getText() + (k < 2 ? "|" : ";");
		}
		return s;
	}

	/**
	 * n data rows plus the two extra views: 3 rows means getCount() == 5.
	 */
	private static void waitRows(ListView lv, int n) {
		waitUntil(n + " rows", () -> lv.getCount() == n + 2);
	}

	/**
	 * i counts data rows, so the adapter position is i + 1; performClick is true only when a
	 * listener is set, so the assert also checks the button is wired.
	 */
	private static void rowButton(ListView lv, int i) {
		assertTrue(lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.finish_btn).performClick());
	}

	/**
	 * At x = 50: down at y 100, moves to 200 and 320, up at 320, a 220-pixel downward drag used as
	 * pull-to-refresh.
	 */
	private static void pull(ListView lv) {
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 320 }, { MotionEvent.ACTION_UP, 320 } })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
	}

	/**
	 * Adds ten appointments: first argument always "1", second cycling "1" to "5" (i = 7 gives 7 %
	 * 5 + 1 = 3), times stepping 60,000 ms from time.
	 */
	private void seed(String status, long time) throws Exception {
		Method m = DoctorServer.class.getDeclaredMethod("appoint", String.class, String.class, String.class, String.class, long.class);
		m.setAccessible(true);
		for (int i = 0; i < 10; i++) m.invoke(server, "1", "" + (i % 5 + 1), status, "复诊", time + i * 60000L);
	}

	/** Pending tab: rows from getAppointeds; a row's button approves it through okAppoint. */
	@Test
	public void pending() {
		ReservationActivity a = open();
		ListView lv = list(a, 0);
		waitRows(lv, 3);
		assertEquals("张伟|" + DAY + " 14:00|头痛复诊;李娜|" + DAY + " 15:00|发热咨询;王芳|" + NEXT + " 09:00|血压复查;", rows(lv));
		assertEquals("通过预约", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.finish_btn)).getText().toString());
		rowButton(lv, 1);
		waitToast("通过预约成功");
		assertEquals("张伟|" + DAY + " 14:00|头痛复诊;王芳|" + NEXT + " 09:00|血压复查;", rows(lv));
		assertTrue(call("/mydoctor/app/appointment/getOkAppoints", "doctorId=1").contains("李娜"));
		assertTrue(!call("/mydoctor/app/appointment/getAppointeds", "doctorId=1").contains("李娜"));
	}

	/** Approved tab: getOkAppoints rows, finish through finishAppoint, empty hint, failed request. */
	@Test
	public void approved() {
		ReservationActivity a = open();
		ListView lv = list(a, 1);
		waitRows(lv, 2);
		assertEquals("刘洋|" + DAY + " 10:00|咳嗽;陈静|" + DAY + " 16:00|胃部不适;", rows(lv));
		assertEquals("完成就诊", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.finish_btn)).getText().toString());
		rowButton(lv, 1);
		waitToast("完成就诊成功");
		assertEquals("刘洋|" + DAY + " 10:00|咳嗽;", rows(lv));
		assertTrue(call("/mydoctor/app/appointment/getFinishAppoints", "doctorId=1&page=1").contains("陈静"));
		// With 陈静 gone, index 0 is the only row left, so this empties the list.
		rowButton(lv, 0);
		waitRows(lv, 0);
		pull(lv);
		waitUntil("empty hint", () -> hint(a, 1) == View.VISIBLE);
		// JVM-wide HTTP property; it stays at port 1 for the rest of this test, so the next pull
		// fails.
		System.setProperty("http.proxyPort", "1");
		pull(lv);
		waitToast("获取数据失败！");
	}

	/** Today tab: only getFinishAppoints rows dated today; the empty hint when none is today. */
	@Test
	@SuppressWarnings("unchecked")
	public void today() throws Exception {
		ReservationActivity a = open();
		ListView lv = list(a, 2);
		waitRows(lv, 3);
		assertEquals("王芳|" + DAY + " 11:00|血压复查;李娜|" + DAY + " 09:00|发热咨询;张伟|" + DAY + " 08:00|头痛复诊;", rows(lv));
		assertEquals(View.GONE, hint(a, 2));
		// Shifts every stored appointment back 10 days (10 × 86,400,000 = 864,000,000 ms) so none
		// is dated today on reload; time is held as a boxed Long.
		Field f = DoctorServer.class.getDeclaredField("appoints");
		f.setAccessible(true);
		for (Map<String, Object> r : (List<Map<String, Object>>) f.get(server))
			r.put("time", (Long) r.get("time") - 10 * DAY_MS);
		pull(lv);
		waitRows(lv, 0);
		waitUntil("empty hint", () -> hint(a, 2) == View.VISIBLE);
	}

	private static void selected(ReservationActivity a, int tab) {
		// Per tab: its title view and its selected colour; an unselected title is Nochoose_black
		// on white, a selected one sits on touming_gray.
		int[] ids = { R.id.curr_text1, R.id.finish_text2, R.id.dayren_text3 }, on = { R.color.bottom_buttonselect, R.color.biankuang, R.color.back };
		assertEquals(tab, ((ViewPager) a.findViewById(R.id.pvr_user_pager)).getCurrentItem());
		for (int i = 0; i < 3; i++) {
			TextView t = (TextView) a.findViewById(ids[i]);
			assertEquals(a.getResources().getColor(i == tab ? on[i] : R.color.Nochoose_black), t.getCurrentTextColor());
			int bg = a.getResources().getColor(i == tab ? R.color.touming_gray : R.color.white);
			assertEquals(bg, t.getBackground() == null ? a.getResources().getColor(R.color.white) : ((ColorDrawable) t.getBackground()).getColor());
		}
	}

	/** Titles and swiping keep colours and page in step; pull down reloads and load more pages each list. */
	@Test
	public void tabs() throws Exception {
		// Ten appointments per status, statuses "0" and "1" two days ahead and "2" today from
		// 07:00, so every tab has more than its first page of 10.
		seed("0", System.currentTimeMillis() + 2 * DAY_MS);
		seed("1", System.currentTimeMillis() + 2 * DAY_MS);
		seed("2", java.sql.Timestamp.valueOf(LocalDate.now().atTime(7, 0)).getTime());
		ReservationActivity a = open();
		selected(a, 0);
		click(a, R.id.dayren_text3);
		selected(a, 2);
		click(a, R.id.finish_text2);
		selected(a, 1);
		ViewPager p = (ViewPager) a.findViewById(R.id.pvr_user_pager);
		// Six events 20 ms apart, x falling from 280 to 30 (280 − 5 × 50): a leftward swipe from
		// tab 1 to tab 2.
		for (int i = 0; i <= 5; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 280 - i * 50, 200, 0));
		selected(a, 2);
		// Fixture rows per tab (3, 2, 3) plus the 10 seeded, e.g. 2 + 10 = 12 on the approved tab.
		int[] more = { 13, 12, 13 };
		for (int t = 0; t < 3; t++) {
			ListView lv = list(a, t);
			waitRows(lv, 10);
			// The last position is the trailing extra view; its click loads the next page.
			lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
			waitRows(lv, more[t]);
			pull(lv);
			waitRows(lv, 10);
		}
	}

	/** Each tab: a failed pull-down keeps the list in step with its adapter; an appointment without patient,
	 * without appointmentTime or with a time that is no number leaves the rows before it shown; an error reply. */
	@Test
	public void failedPullAndOddAppointments() {
		ReservationActivity a = open();
		String p = "\"patient\":{\"name\":\"赵敏\",\"id\":\"9\"},\"remark\":\"复诊\"";
		String t = "\"appointmentTime\":{\"time\":\"" + System.currentTimeMillis() + "\"}";
		for (int tab = 0; tab < 3; tab++) {
			ListView lv = list(a, tab);
			waitRows(lv, tab == 1 ? 2 : 3);
			System.setProperty("http.proxyPort", "1");
			pull(lv);
			// ListView caches its item count until notified, so equal counts show the failed
			// reload kept list and adapter in step.
			assertEquals(lv.getAdapter().getCount(), lv.getCount());
			// Faulty entries: no patient, no appointmentTime, and a time given as date text
			// instead of epoch milliseconds.
			for (String bad : new String[] { "\"remark\":\"复诊\"," + t, p, p + ",\"appointmentTime\":{\"time\":\"" + DAY + " 09:00\"}" }) {
				// The good appointment comes first, so one row means the rows parsed before the
				// faulty one stay shown.
				answer("{\"appoints\":[{" + p + "," + t + "},{" + bad + "}]}");
				pull(lv);
				waitRows(lv, 1);
			}
			back();
		}
		answer("{\"state\":\"NO\",\"code\":\"500\"}");
		pull(list(a, 2));
		replied();
	}

	/** Two rows' buttons tapped before the first reply: each reply removes the row it was sent for. */
	@Test
	public void twoButtonsBeforeReply() {
		ReservationActivity a = open();
		ListView pending = list(a, 0), approved = list(a, 1);
		waitRows(pending, 3);
		waitRows(approved, 2);
		// Rows 0 and 2 (张伟, 王芳) and both approved rows are tapped before any reply, so only 李娜 may
		// stay pending.
		rowButton(pending, 0);
		rowButton(pending, 2);
		rowButton(approved, 0);
		rowButton(approved, 1);
		waitRows(approved, 0);
		waitUntil("pending rows", () -> rows(pending).equals("李娜|" + DAY + " 15:00|发热咨询;"));
	}
}
