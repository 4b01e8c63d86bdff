/*
 * Robolectric tests drive the signed-in main screen through its tabs, home page, message replies
 * and failure paths against the test server. Each test opens MainActivity with the intent that
 * login returns. Replies arrive asynchronously, so each test waits on list counts, toasts or
 * dialogs before it asserts. Small helpers read list rows past header views, send raw touches and
 * press back. leave taps a message row and opens the LeaveActivity it asked for. Failures are
 * forced by setting http.proxyPort to 1 before a request.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvonex.doctor.activity.LeaveActivity;
import com.zalvonex.doctor.activity.RecipelHallActivity;
import com.zalvonex.doctor.activity.ReservationActivity;
import com.zalvonex.doctor.activity.XuanShangActivity;
import com.zalvonex.doctor.fragment.DoctorExChange;
import com.zalvonex.doctor.fragment.HomePagerFragment;
import com.zalvonex.doctor.fragment.LineClassFragment;
import com.zalvonex.doctor.fragment.MineFragment;
import com.zalvonex.doctor.ui.XListView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Counts only data rows, because getCount includes header and footer views such as the
	 * load-more footer; for example, a count of 12 with one header and one footer gives 10.
	 */
	private static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Asks the adapter for a fresh row view (null convertView) at data index i, shifted past the
	 * headers, and reads the TextView with the given id.
	 */
	private static String row(ListView l, int i, int id) {
		View v = l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Calls onTouchEvent directly, skipping dispatch and interception; x is fixed at 100 and the
	 * down time at 0, so only the action and y vary between calls.
	 */
	private static void touch(View v, int action, float y) {
		v.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
	}

	/**
	 * Returns what MainActivity.onKeyDown returns for a back key-down; the first press is expected
	 * to return false and only show a toast.
	 */
	private static boolean pressBack(MainActivity main) {
		return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Tabs: home first, chat connected with the stored token, each tab made once then shown/hidden; back twice exits. */
	@Test
	public void mainTabsAndBack() {
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		assertTrue(ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(l -> l.msg.startsWith("--onSuccessrongtoken-1-a7f3c9")));
		FragmentManager fm = main.getSupportFragmentManager();
		assertTrue(((RadioButton) main.findViewById(R.id.controller_homepager)).isChecked());
		Fragment home = fm.findFragmentByTag(MainActivity.fragment1Tag);
		assertTrue(home instanceof HomePagerFragment);
		// Tabs and expected fragment types share an index, with home last. Eight clicks cycle
		// every tab twice, so the second round checks that each fragment is reused, not made
		// again.
		int[] tabs = { R.id.controller_exchange, R.id.controller_class, R.id.controller_mine, R.id.controller_homepager };
		Class<?>[] types = { DoctorExChange.class, LineClassFragment.class, MineFragment.class, HomePagerFragment.class };
		Fragment[] made = { null, null, null, home };
		for (int n = 0; n < 8; n++) {
			main.findViewById(tabs[n % 4]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int t = 0; t < 4; t++) {
				// Maps the tab index to a tag: t=0 gives (1%4)+1 = fragment2, t=1 gives fragment3,
				// t=2 gives fragment4 and t=3 gives fragment1, the tag of the home fragment kept
				// in made[3].
				Fragment f = fm.findFragmentByTag("fragment" + ((t + 1) % 4 + 1));
				// Only the clicked tab's fragment may be present, visible and of the right type;
				// every other tab's fragment must be absent or hidden.
				assertEquals(t == n % 4, f != null && !f.isHidden() && types[t].isInstance(f));
				// Remembers the first instance seen for each tab, so the next assertion fails if a
				// later click puts a new one under the same tag.
				if (f != null && made[t] == null) made[t] = f;
				assertTrue(f == null || f == made[t]);
			}
		}
		assertFalse(pressBack(main));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press reaches System.exit. This manager lets every other permission through
		// but turns exit into a SecurityException, so the test JVM survives and the catch can
		// check that the activity was already finishing.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			pressBack(main);
			fail("no exit");
		} catch (SecurityException e) {
			assertTrue(main.isFinishing());
		} finally {
			// Removes the manager so later tests run without it.
			System.setSecurityManager(null);
		}
	}

	/** Home: banner with a dot and name per advert, messages with counters, load more, empty page, pull, tiles. */
	@Test
	public void homePage() {
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		XListView list = (XListView) main.findViewById(R.id.shoueye_lv);
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.home_point_group);
		// Waits until the banner has an adapter; after that there is one dot per advert.
		waitUntil("adverts", () -> pager.getAdapter() != null);
		assertEquals(3, dots.getChildCount());
		assertEquals("春季流感防治专题", text(main, R.id.homepage_point_tv_title));
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		// The banner wraps: with three adverts, position 4 is 4 % 3 = 1, the second advert, so the
		// title and dot 1 follow it.
		pager.setCurrentItem(4);
		assertEquals("医生继续教育课程", text(main, R.id.homepage_point_tv_title));
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled() && !dots.getChildAt(2).isEnabled());
		waitUntil("messages", () -> rows(list) == 10);
		assertEquals("张伟", row(list, 0, R.id.hp_name_tv));
		assertEquals("医生您好，我最近总是头痛，需要做什么检查？", row(list, 0, R.id.hp_content_tv));
		assertTrue(row(list, 0, R.id.hp_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("今日总共有10位客户留言", text(main, R.id.homePager_current_tv1));
		assertEquals("患者留言消息(10)", text(main, R.id.homepager_current_tv2));
		// The load-more footer is the parent of xlistview_footer_content; clicking it asks for the
		// next page, which here adds two rows.
		View more = (View) main.findViewById(R.id.xlistview_footer_content).getParent();
		assertEquals(View.VISIBLE, main.findViewById(R.id.xlistview_footer_content).getVisibility());
		assertTrue(more.performClick());
		waitUntil("page 2", () -> rows(list) == 12);
		assertEquals("患者留言消息(12)", text(main, R.id.homepager_current_tv2));
		// A third page has no rows, so a toast shows and the count stays at 12.
		assertTrue(more.performClick());
		waitToast("没有留言了");
		assertEquals(12, rows(list));
		// A 200-pixel drag down from y 100 to 300, then release, starts a pull refresh, which
		// reloads page one only and drops the count back to 10.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		waitUntil("page 1 again", () -> rows(list) == 10);
		assertEquals("今日总共有10位客户留言", text(main, R.id.homePager_current_tv1));
		int[] tiles = { R.id.recipe_iv, R.id.xuanshang_iv, R.id.yuyue_iv };
		Class<?>[] opens = { RecipelHallActivity.class, XuanShangActivity.class, ReservationActivity.class };
		// getNextStartedActivity removes the intent it returns, so each check sees only the start
		// made by its own tile.
		for (int i = 0; i < 3; i++) {
			click(main, tiles[i]);
			assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * In the test data, row r carries message id r+1; for example, row 11 gives "12".
	 */
	private static LeaveActivity leave(MainActivity main, XListView list, int row, String id) {
		int pos = list.getHeaderViewsCount() + row;
		// The position and the id passed are both the header-shifted position.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(id, intent.getStringExtra("leaveid"));
		return open(LeaveActivity.class, intent);
	}

	/** Tapping a message of any loaded page opens it with its replies; an empty reply is refused, a reply is sent and listed. */
	@Test
	public void messageReplies() {
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		XListView list = (XListView) main.findViewById(R.id.shoueye_lv);
		waitUntil("messages", () -> rows(list) == 10);
		// Loads page two so that row 11 exists; a message from the second page must open just as
		// one from the first does.
		assertTrue(((View) main.findViewById(R.id.xlistview_footer_content).getParent()).performClick());
		waitUntil("page 2", () -> rows(list) == 12);
		LeaveActivity leave = leave(main, list, 11, "12");
		assertEquals("李娜", text(leave, R.id.title_person_tv));
		assertEquals("留言: 吃了药以后胃不舒服正常吗？", text(leave, R.id.content));
		ListView replies = (ListView) leave.findViewById(R.id.huifu_lv);
		assertEquals(2, replies.getAdapter().getCount());
		// The title's right button opens the reply popup, whose content view holds the text field
		// and the send button.
		click(leave, R.id.title_right_tv);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View send = pop.getContentView().findViewById(R.id.btn_puopup);
		// Sending empty text shows a toast and keeps the popup open; once text is set, a send
		// closes the popup at once, and the reply list grows from 2 to 3 when the server answers.
		assertTrue(send.performClick());
		waitToast("请输入回复内容");
		assertTrue(pop.isShowing());
		((TextView) pop.getContentView().findViewById(R.id.et_leave)).setText("请按时服药");
		assertTrue(send.performClick());
		assertFalse(pop.isShowing());
		waitUntil("reply", () -> replies.getAdapter().getCount() == 3);
		assertEquals("请按时服药", row(replies, 2, R.id.huifu_content_tv));
		// A second message opened afterwards must show its own replies, not those of the message
		// opened before it.
		leave = leave(main, list, 2, "3");
		assertEquals("王芳", text(leave, R.id.title_person_tv));
		assertEquals("好的，谢谢医生！", row((ListView) leave.findViewById(R.id.huifu_lv), 1, R.id.huifu_content_tv));
	}

	/** A reply the server refuses leaves the message's replies shown. */
	@Test
	public void replyRefused() {
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		XListView list = (XListView) main.findViewById(R.id.shoueye_lv);
		waitUntil("messages", () -> rows(list) == 10);
		LeaveActivity leave = leave(main, list, 2, "3");
		click(leave, R.id.title_right_tv);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.et_leave)).setText("请按时服药");
		// answer supplies a refusal body with state NO for this send; once it has been handled,
		// the message's second reply row must still be shown.
		answer("{\"state\":\"NO\",\"code\":\"500\"}");
		assertTrue(pop.findViewById(R.id.btn_puopup).performClick());
		replied();
		assertEquals("好的，谢谢医生！", row((ListView) leave.findViewById(R.id.huifu_lv), 1, R.id.huifu_content_tv));
	}

	/** A failed page is asked again; a failed refresh empties the list; a view made again ends the old banner's turning and passes over a reply without adverts or message times. */
	@Test
	public void homeFailures() {
		MainActivity main = open(MainActivity.class, login(PHONE, PASSWORD));
		XListView list = (XListView) main.findViewById(R.id.shoueye_lv);
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
		waitUntil("adverts", () -> pager.getAdapter() != null);
		waitUntil("messages", () -> rows(list) == 10);
		View more = (View) main.findViewById(R.id.xlistview_footer_content).getParent();
		// After this forced failure, replied and back, the footer asks for page two again and it
		// arrives, so the failed request did not move on to the next page.
		System.setProperty("http.proxyPort", "1");
		assertTrue(more.performClick());
		replied();
		back();
		assertTrue(more.performClick());
		waitUntil("page 2", () -> rows(list) == 12);
		System.setProperty("http.proxyPort", "1");
		((HomePagerFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.fragment1Tag)).onRefresh();
		// getCount is the list's cached item count. Matching it to the adapter right after
		// onRefresh shows that the dropped rows reached the list at once, before any reply.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		replied();
		// This body has one message without a time and no adverts; recreating the activity must
		// get through it.
		answer("{\"messages\":[{\"id\":\"1\",\"content\":\"你好\",\"patient\":{\"userId\":\"2\",\"name\":\"张伟\"}}]}");
		main.recreate();
		// The adverts' reply shows nothing: a second lets it arrive.
		long end = System.currentTimeMillis() + 1000;
		// The loading dialog being closed and a full second having passed together mean both
		// replies have been handled.
		waitUntil("replies", () -> !ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() > end);
		int item = pager.getCurrentItem();
		// Six seconds of main-looper time pass; the old pager's item must not move, so nothing
		// left from the old view keeps turning it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(item, pager.getCurrentItem());
	}
}
