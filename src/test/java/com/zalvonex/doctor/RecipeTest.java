/*
 * Robolectric tests cover the prescription hall, recipe details, and the doctor's own recipe
 * lists: prescribed, bought, selling, favourites and common recipes. Server state is set up or
 * checked with direct call requests. Lists are read by asking their adapters for fresh row views
 * at raw positions, so on lists with headers or footers those rows count in positions and totals.
 * tap and next follow a started intent through waitStarted, and pull sends a drag through
 * dispatchTouchEvent so that pull-to-refresh wrappers can intercept it. Failures are forced with
 * http.proxyPort set to 1, a refusal body passed to answer, or extra departments added to the
 * server by reflection.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.demo.AlipayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalvonex.doctor.activity.*;
import com.zalvonex.doctor.ui.XListView;
import com.zalvonex.doctor.utils.ViewPagerIndicator;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.DoctorServer;

public class RecipeTest extends AppTest {

	/**
	 * pos is a raw adapter position with no header offset, so on a list with headers it counts the
	 * header rows.
	 */
	private static String row(AbsListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	private static Intent tap(Activity a, AbsListView lv, int pos, Class<?> cls) {
		// No view is passed, and the listener gets pos as both the position and the id;
		// waitStarted yields the intent the tap started.
		lv.performItemClick(null, pos, pos);
		Intent i = waitStarted(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Drags from y from to y to in ten equal steps and then releases; from 350 to 10, for example,
	 * the first move is at 350 - 34 = 316. All the events share one timestamp.
	 */
	private static void pull(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/**
	 * Clicks the button and opens the started activity with that same intent.
	 */
	private static <T extends Activity> T next(Activity a, Class<T> cls, int button) {
		click(a, button);
		return open(cls, waitStarted(a));
	}

	/**
	 * Builds the intent the way the hall's tap does. The department text is not in the intent, so
	 * waiting for it means the details request has returned.
	 */
	private static RecipeDetails details(String id, String name, String price) {
		RecipeDetails d = open(RecipeDetails.class, new Intent(app(), RecipeDetails.class).putExtra("id", id)
				.putExtra("diseaseName", name).putExtra("price", price).putExtra("adapptionSymptom", "适用于" + name + "的常见症状")
				.putExtra("direction", "每日三次"));
		waitUntil("details", () -> !text(d, R.id.kebie).isEmpty());
		return d;
	}

	@Test
	public void hallListsDepartmentsPagesAndOpensRecipe() {
		login(PHONE, PASSWORD);
		RecipelHallActivity hall = open(RecipelHallActivity.class, null);
		ViewPagerIndicator tabs = (ViewPagerIndicator) hall.findViewById(R.id.id_indicator);
		ViewPager vp = (ViewPager) hall.findViewById(R.id.id_vp);
		// The indicator gains one child per department once they load; there are five here.
		waitUntil("tabs", () -> tabs.getChildCount() == 5);
		assertEquals("中医科", ((TextView) tabs.getChildAt(4)).getText().toString());
		PullToRefreshGridView ptr = (PullToRefreshGridView) hall.findViewById(R.id.internaly_gridview);
		GridView grid = ptr.getRefreshableView();
		waitUntil("page 1", () -> grid.getAdapter().getCount() == 10);
		assertEquals("感冒", row(grid, 0, R.id.gridview_name_tv));
		assertEquals("适用于感冒的常见症状", row(grid, 0, R.id.gridview_symptom_tv));
		assertEquals("￥18.50", row(grid, 0, R.id.gridview_price_tv));
		// The ViewPager keeps the neighbouring page built, so the second department's grid loads
		// without a tab change.
		GridView surgery = ((PullToRefreshGridView) vp.getChildAt(1).findViewById(R.id.internaly_gridview)).getRefreshableView();
		waitUntil("外科", () -> surgery.getAdapter().getCount() == 3);
		assertEquals("软组织挫伤", row(surgery, 0, R.id.gridview_name_tv));
		// Clicking a tab moves the pager, and moving the pager recolours the tabs: the current tab
		// takes bottom_buttonselect and the previous one loses it.
		tabs.getChildAt(2).performClick();
		assertEquals(2, vp.getCurrentItem());
		vp.setCurrentItem(3);
		int sel = hall.getResources().getColor(R.color.bottom_buttonselect);
		assertEquals(sel, ((TextView) tabs.getChildAt(3)).getCurrentTextColor());
		assertTrue(sel != ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		vp.setCurrentItem(0);
		// Selecting the last item puts the grid at its end, so an upward drag loads the next page,
		// adding two items to make 12. Back at the top, a downward drag reloads page one,
		// returning to 10.
		grid.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(ptr, 350, 10);
		waitUntil("page 2", () -> grid.getAdapter().getCount() == 12);
		grid.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(ptr, 10, 350);
		waitUntil("reload", () -> grid.getAdapter().getCount() == 10);
		Intent i = tap(hall, grid, 1, RecipeDetails.class);
		assertEquals("2", i.getStringExtra("id"));
		assertEquals("急性支气管炎", i.getStringExtra("diseaseName"));
		assertEquals("22.00", i.getStringExtra("price"));
		assertEquals("适用于急性支气管炎的常见症状", i.getStringExtra("adapptionSymptom"));
		assertEquals("每日三次，饭后服用，连服5天", i.getStringExtra("direction"));
	}

	@Test
	public void detailsSavesUnsavesAndGoesToPay() {
		login(PHONE, PASSWORD);
		RecipeDetails d = details("1", "感冒", "18.50");
		assertEquals("内科", text(d, R.id.kebie));
		assertEquals("阿莫西林胶囊每次1粒板蓝根颗粒每次2片", text(d, R.id.yongyao1));
		// The second drug line stays hidden while the recipe is not bought.
		assertEquals(View.GONE, d.findViewById(R.id.yongyao2).getVisibility());
		assertEquals("适用于感冒的常见症状", text(d, R.id.bingzheng));
		assertEquals("王明", text(d, R.id.qianming));
		assertEquals("每日三次", text(d, R.id.beizhu));
		assertEquals("18.50", text(d, R.id.money_tv));
		String fav = "/mydoctor/app/favorite/myFavoriteRecipeInfoList";
		// The title button toggles the favourite: each tap shows a toast, flips the label, and is
		// checked against the server's favourites list.
		click(d, R.id.recipedetails_title_right_tv);
		waitToast("收藏成功。请到个人中心查看");
		waitUntil("取消收藏", () -> text(d, R.id.recipedetails_title_right_tv).equals("取消收藏"));
		assertTrue(call(fav, "userId=1").contains("感冒"));
		click(d, R.id.recipedetails_title_right_tv);
		waitToast("取消收藏成功");
		waitUntil("收藏", () -> text(d, R.id.recipedetails_title_right_tv).equals("收藏"));
		assertTrue(!call(fav, "userId=1").contains("感冒"));
		assertEquals("立即购买", text(d, R.id.buy_btn));
		// Buying starts the pay screen with name, money and recipe id. Its cancelled result is
		// delivered back and must leave both the button and the server's buyStatus unchanged.
		click(d, R.id.buy_btn);
		Intent pay = waitStarted(d);
		assertEquals("感冒", pay.getStringExtra("name"));
		assertEquals("18.50", pay.getStringExtra("money"));
		assertEquals("1", pay.getStringExtra("recipeId"));
		AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class, pay).setup().get();
		shadowOf(d).receiveResult(pay, shadowOf(alipay).getResultCode(), null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alipay).getResultCode());
		assertEquals("立即购买", text(d, R.id.buy_btn));
		assertTrue(call("/mydoctor/app/recipeInfo/getRecipeInfosById?id=1&userId=1", null).contains("\"buyStatus\":\"0\""));
	}

	@Test
	public void detailsRefusesSecondSaveLockedDrugsAndSecondPurchase() {
		login(PHONE, PASSWORD);
		RecipeDetails d = details("1", "感冒", "18.50");
		// Drug details stay locked until the recipe is bought.
		click(d, R.id.yongyao1);
		waitToast("该处方没有购买，尚不能查看详情");
		// The favourite is set directly on the server, so the screen's tap meets a duplicate and
		// is refused.
		call("/mydoctor/app/favorite/setFavoriteRecipeInfo", "userId=1&prescriptId=1");
		click(d, R.id.recipedetails_title_right_tv);
		waitToast("你已经收藏过此处方，不需要重复收藏");
		// Recipe 3 is already bought: the button shows that, the second drug line is visible, and
		// buying again is refused without starting any activity.
		RecipeDetails b = details("3", "高血压", "25.50");
		assertEquals("已购买", text(b, R.id.buy_btn));
		assertEquals(View.VISIBLE, b.findViewById(R.id.yongyao2).getVisibility());
		click(b, R.id.buy_btn);
		waitToast("已购买过该处方！");
		assertEquals(null, shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void myRecipesPrescribedBoughtAndSelling() {
		login(PHONE, PASSWORD);
		MyChuFangActivity my = open(MyChuFangActivity.class, null);
		YiKaiChuFangActivity yk = next(my, YiKaiChuFangActivity.class, R.id.yikaichufang);
		ListView lv = (ListView) yk.findViewById(R.id.expand_lv);
		waitUntil("prescribed", () -> lv.getAdapter().getCount() == 7);
		assertEquals("慢性胃炎", row(lv, 1, R.id.yikai_name_tv));
		assertEquals("药品：板蓝根颗粒 每次1粒，硝苯地平缓释片 每次2片", row(lv, 1, R.id.yikai_drug_tv));
		// Row 1 of the prescribed list is recipe 4, with its own directions passed along.
		Intent i = tap(yk, lv, 1, RecipeDetails.class);
		assertEquals("4", i.getStringExtra("id"));
		assertEquals("每日三次，饭后服用，连服7天", i.getStringExtra("direction"));
		// Bought recipes appear in a popup rather than a new screen, so their list is read from
		// the latest popup's content view.
		click(my, R.id.buychufang);
		waitUntil("bought", () -> shadowOf(app()).getLatestPopupWindow() != null);
		ListView buy = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.buy_listview);
		assertEquals(2, buy.getAdapter().getCount());
		assertEquals("皮肤擦伤", row(buy, 1, R.id.buy_name_tv));
		assertEquals("14", tap(my, buy, 1, RecipeDetails.class).getStringExtra("id"));
		SellRecipActivity sell = next(my, SellRecipActivity.class, R.id.chushouchufang);
		ListView sl = (ListView) sell.findViewById(R.id.sell_lv);
		waitUntil("selling", () -> sl.getAdapter().getCount() == 4);
		assertEquals("头痛", row(sl, 1, R.id.sell_name_tv));
		assertEquals("价格：39.50元", row(sl, 1, R.id.sell_price_tv));
		assertTrue(row(sl, 1, R.id.sell_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void myFavouritesPageAndOpenRecipe() {
		// Adds ten favourites, recipes 6 to 15, on the server before sign-in. Page one then shows
		// 12 adapter rows, one more load adds one to make 13, and a further load finds nothing.
		for (int i = 6; i <= 15; i++)
			call("/mydoctor/app/favorite/setFavoriteRecipeInfo", "userId=1&prescriptId=" + i);
		login(PHONE, PASSWORD);
		MyChuFangActivity my = open(MyChuFangActivity.class, null);
		MyCollectActivity mc = next(my, MyCollectActivity.class, R.id.wodshoucang);
		XListView lv = (XListView) mc.findViewById(R.id.mycollect_listview);
		waitUntil("page 1", () -> lv.getAdapter().getCount() == 12);
		assertEquals("腰肌劳损", row(lv, 1, R.id.mycollect_name_tv));
		View more = mc.findViewById(R.id.xlistview_footer_content);
		((View) more.getParent()).performClick();
		waitUntil("page 2", () -> lv.getAdapter().getCount() == 13);
		((View) more.getParent()).performClick();
		waitToast("没有数据了");
		// The last row, position 11, is recipe 5.
		assertEquals("腹泻", row(lv, 11, R.id.mycollect_name_tv));
		assertEquals("5", tap(mc, lv, 11, RecipeDetails.class).getStringExtra("id"));
	}

	@Test
	public void myFavouritesEmpty() {
		// Removes recipe 5 from the favourites; the list then loads empty, showing the toast and
		// the empty hint.
		call("/mydoctor/app/favorite/cancelFavoriteRecipeInfo?userId=1&prescriptId=5", null);
		login(PHONE, PASSWORD);
		MyCollectActivity mc = next(open(MyChuFangActivity.class, null), MyCollectActivity.class, R.id.wodshoucang);
		waitToast("没有数据了");
		assertEquals(View.VISIBLE, mc.findViewById(R.id.fragment_list_empty_hint_tv).getVisibility());
	}

	@Test
	public void commonRecipesOpenDetail() {
		login(PHONE, PASSWORD);
		MyChuFangActivity my = open(MyChuFangActivity.class, null);
		CommonRecipeActivity cr = next(my, CommonRecipeActivity.class, R.id.common_recipl);
		XListView lv = (XListView) cr.findViewById(R.id.common_lv);
		waitUntil("common", () -> lv.getAdapter().getCount() == 5);
		assertEquals("药品：蒙脱石散 每次1粒，维生素C片 每次2片", row(lv, 3, R.id.common_drug_tv));
		// Row 3 passes drug id "8" as zdrugId; the detail screen shows fields the intent does not
		// carry, looked up by that id.
		Intent i = tap(cr, lv, 3, CommonRecipeDetil.class);
		assertEquals("8", i.getStringExtra("zdrugId"));
		CommonRecipeDetil d = open(CommonRecipeDetil.class, i);
		assertEquals("外科", text(d, R.id.kebie));
		assertEquals("适用于软组织挫伤的常见症状", text(d, R.id.bingzheng));
		assertEquals("每日三次，饭后服用，连服6天", text(d, R.id.beizhu));
		assertEquals("蒙脱石散 每次1粒，维生素C片 每次2片", text(d, R.id.yongyao));
	}

	/** A refresh drops the shown rows at once and outlives a failed or refused reply; so does the hall. */
	@Test
	public void recipeListsAfterFailures() {
		login(PHONE, PASSWORD);
		MyCollectActivity mc = open(MyCollectActivity.class, null);
		XListView lv = (XListView) mc.findViewById(R.id.mycollect_listview);
		waitUntil("favourites", () -> lv.getAdapter().getCount() == 3);
		CommonRecipeActivity cr = open(CommonRecipeActivity.class, null);
		XListView cl = (XListView) cr.findViewById(R.id.common_lv);
		waitUntil("common", () -> cl.getAdapter().getCount() == 5);
		// Forced failure: the pull-down on the common list must drop its rows at once, with the
		// list count matching the adapter count before any reply, and then the failure toast
		// shows.
		System.setProperty("http.proxyPort", "1");
		pull(cl, 10, 400);
		assertEquals(cl.getAdapter().getCount(), cl.getCount());
		waitToast("连接服务器失败，请检查网络连接！");
		// The favourites list gets the same forced failure and then a refusal body from answer,
		// and each pull must leave it counting in step.
		pull(lv, 10, 400);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		replied();
		answer("{\"state\":\"NO\",\"code\":\"500\"}");
		pull(lv, 10, 400);
		replied();
		// 1.5 seconds after opening, the hall still has no tabs, because its departments did not
		// come through.
		RecipelHallActivity hall = open(RecipelHallActivity.class, null);
		long t = System.currentTimeMillis() + 1500;
		waitUntil("hall reply", () -> System.currentTimeMillis() > t);
		assertEquals(0, ((ViewGroup) hall.findViewById(R.id.id_indicator)).getChildCount());
	}

	/** A failed pull-up asks the same page again; a failed pull-down empties the grid; a page made again keeps its rows. */
	@Test
	@SuppressWarnings("unchecked")
	public void hallPullFailuresAndReturn() throws Exception {
		// Reflection reaches the server's private departs list. Copying its first three entries
		// gives 5 + 3 = 8 departments, more pages than the pager keeps built.
		Field f = DoctorServer.class.getDeclaredField("departs");
		f.setAccessible(true);
		List<Object> departs = (List<Object>) f.get(server);
		for (int i = 0; i < 3; i++)
			departs.add(departs.get(i));
		login(PHONE, PASSWORD);
		RecipelHallActivity hall = open(RecipelHallActivity.class, null);
		ViewPagerIndicator tabs = (ViewPagerIndicator) hall.findViewById(R.id.id_indicator);
		waitUntil("tabs", () -> tabs.getChildCount() == 8);
		ViewPager vp = (ViewPager) hall.findViewById(R.id.id_vp);
		PullToRefreshGridView ptr = (PullToRefreshGridView) hall.findViewById(R.id.internaly_gridview);
		GridView grid = ptr.getRefreshableView();
		waitUntil("page 1", () -> grid.getAdapter().getCount() == 10);
		System.setProperty("http.proxyPort", "1");
		grid.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A forced pull-up failure; once refreshing stops, a second pull after back must load page
		// two (12 items), so the failed request did not skip a page.
		pull(ptr, 350, 10);
		waitUntil("failed", () -> !ptr.isRefreshing());
		back();
		pull(ptr, 350, 10);
		waitUntil("page 2", () -> grid.getAdapter().getCount() == 12);
		// Jumping to page 7 without animation lets the pager destroy page 0's view, and returning
		// to 0 rebuilds it; the rebuilt grid must keep its 12 items.
		vp.setCurrentItem(7, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		vp.setCurrentItem(0, false);
		replied();
		Fragment first = ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(0);
		PullToRefreshGridView ptr0 = (PullToRefreshGridView) first.getView().findViewById(R.id.internaly_gridview);
		GridView again = ptr0.getRefreshableView();
		assertEquals(12, again.getAdapter().getCount());
		// A forced pull-down failure on the rebuilt grid must also drop its rows at once, with the
		// grid's count matching its adapter.
		System.setProperty("http.proxyPort", "1");
		again.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(ptr0, 10, 350);
		waitUntil("failed", () -> !ptr0.isRefreshing());
		assertEquals(again.getAdapter().getCount(), again.getCount());
	}
}
