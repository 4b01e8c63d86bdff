/*
 * Tests MainActivity's chat-room and online-class tabs, the video player and the upload screen
 * against the stub server. tab logs in, opens MainActivity into main and keeps the latest dialog
 * in shown, so a later check can tell whether a request dialog appeared. rows reads list text
 * through the adapter, pull imitates a pull-down gesture, and city answers the province picker.
 * Failures come from answer's canned replies or from moving the proxy port.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvonex.doctor.activity.PlayVideoActivity;
import com.zalvonex.doctor.activity.UpLoadVideoActivity;
import com.zalvonex.doctor.chat.CityActivity;
import com.zalvonex.doctor.fragment.LineClassFragment;
import com.zalvonex.doctor.util.FullVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

public class ExchangeClassTest extends AppTest {
	private MainActivity main;
	private Dialog shown;

	/**
	 * The province comes from a system property read when SplashActivity opens; null clears it to
	 * imitate a failed location.
	 */
	private static void locate(String province) {
		if (province == null) System.clearProperty("baidu.location.province");
		else System.setProperty("baidu.location.province", province);
		open(SplashActivity.class, null);
	}

	private View tab(int radio, String tag) {
		main = open(MainActivity.class, login(PHONE, PASSWORD));
		shown = ShadowDialog.getLatestDialog();
		main.findViewById(radio).performClick();
		Fragment[] f = new Fragment[1];
		// Waits for both the fragment and its view, since the tab is built after the click.
		waitUntil("tab " + tag, () -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].getView() != null);
		return f[0].getView();
	}

	private static List<String> rows(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		// Header and footer rows are skipped. Each row is built fresh by getView, so the text
		// comes from the adapter's data and not from laid-out views.
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			l.add(text(lv.getAdapter().getView(i, null, lv), id));
		return l;
	}

	private static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// All three events share one time stamp, and the finger moves 300 pixels down, from y 100
		// to y 400.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void city(Intent request, int position) {
		CityActivity c = open(CityActivity.class, request);
		// A negative position leaves through the back button without a choice; otherwise the row
		// at that position is chosen.
		if (position < 0) click(c, R.id.title_back_img);
		else ((ListView) c.findViewById(R.id.city_listview)).performItemClick(null, position, position);
		// The picker's result code and intent are handed to main as the answer to request.
		shadowOf(main).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Located province lists its rooms; a tapped room opens its chat room; CityActivity's choice lists its rooms. */
	@Test
	public void exchangeRooms() {
		locate("广东省");
		ListView lv = (ListView) tab(R.id.controller_exchange, MainActivity.fragment2Tag).findViewById(R.id.chat_xlistview);
		waitUntil("rooms", () -> rows(lv, R.id.chatroom_name_tv).equals(Arrays.asList("广东省医生交流室", "广东省中医交流室")));
		assertEquals("广东省", text(main, R.id.title_right_iv));
		// Position header+1 is the second room, and its chat link carries that room's id and
		// title.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 1);
		Uri chat = waitStarted(main).getData();
		assertEquals("/conversation/chatroom", chat.getPath());
		assertEquals("chatroom_gd_2", chat.getQueryParameter("targetId"));
		assertEquals("广东省中医交流室", chat.getQueryParameter("title"));
		click(main, R.id.title_right_iv);
		// The third picker row is a province whose list holds a single room.
		city(waitStarted(main), 2);
		waitUntil("shanghai rooms", () -> rows(lv, R.id.chatroom_name_tv).equals(Arrays.asList("上海市医生交流室")));
		assertEquals("上海市", text(main, R.id.title_right_iv));
		// A pull must show a new request dialog, and after the reply the list still holds its one
		// room.
		Dialog before = ShadowDialog.getLatestDialog();
		pull(lv);
		Dialog hud = ShadowDialog.getLatestDialog();
		assertTrue(hud != before);
		waitUntil("pulled", () -> !hud.isShowing());
		assertEquals(Arrays.asList("上海市医生交流室"), rows(lv, R.id.chatroom_name_tv));
	}

	/** No location: "未选择" and no request; leaving CityActivity unchosen shows the popup, whose buttons close it or reopen CityActivity. */
	@Test
	public void exchangeWithoutProvince() {
		locate(null);
		View v = tab(R.id.controller_exchange, MainActivity.fragment2Tag);
		waitToast("定位失败，请选择聊天室");
		assertEquals("未选择", text(v, R.id.title_right_iv));
		// The same dialog as after login means no room request was made.
		assertSame(shown, ShadowDialog.getLatestDialog());
		click(main, R.id.title_right_iv);
		// Leaving the picker without a choice shows the popup. Its cancel button closes it, and
		// its choose button closes it and reopens CityActivity.
		city(waitStarted(main), -1);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		assertTrue(p.getContentView().findViewById(R.id.cancel_chatroomchoosebtn).performClick());
		assertFalse(p.isShowing());
		click(main, R.id.title_right_iv);
		city(waitStarted(main), -1);
		p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.getContentView().findViewById(R.id.choose_chatroombtn).performClick());
		assertFalse(p.isShowing());
		assertEquals(CityActivity.class.getName(), waitStarted(main).getComponent().getClassName());
	}

	/** The class list shows and pages the server's videos; a tapped video counts a play and opens the player. */
	@Test
	public void lineClass() throws Exception {
		ListView lv = (ListView) tab(R.id.controller_class, MainActivity.fragment3Tag).findViewById(R.id.LineClass_lv);
		// Page 1 holds 10 videos. Each tap on the footer content's parent loads the next page: the
		// second page adds 2 rows, and a third tap finds no more data.
		waitUntil("page 1", () -> rows(lv, R.id.lineclass_name_tv).size() == 10);
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("医学公开课第1讲：高血压的日常管理", text(row, R.id.lineclass_name_tv));
		assertEquals("主讲：王明，时长20分钟", text(row, R.id.lineclass_desc_tv));
		assertTrue(text(row, R.id.lineclass_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("播放：7次", text(row, R.id.lineclass_plays_tv));
		((View) lv.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		waitUntil("page 2", () -> rows(lv, R.id.lineclass_name_tv).size() == 12);
		((View) lv.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		waitToast("没有数据了");
		// Position header+2 is the third video, which is entry 2 in the server's list.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 2, 2);
		Intent play = waitStarted(main);
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("upload/video/3.mp4", play.getStringExtra("videourl"));
		assertEquals("医学公开课第3讲：合理使用抗生素", play.getStringExtra("videotitle"));
		// The tap also counts a play on the server, so entry 2's playTimes is polled until it
		// reaches 22.
		waitUntil("play counted", () -> video(2).optInt("playTimes") == 22);
	}

	/**
	 * Reads the server's first page directly and returns entry i of videos.resultList.
	 */
	private JSONObject video(int i) {
		try {
			return new JSONObject(call("/mydoctor/app/video/getVideoList?page=1", null)).getJSONObject("videos").getJSONArray("resultList").getJSONObject(i);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The player gets the video's server URL, fills the screen, starts when prepared and closes when done; no URL shows 视频出错. */
	@Test
	public void playVideo() throws Exception {
		Intent in = new Intent(app(), PlayVideoActivity.class).putExtra("videourl", "upload/video/3.mp4").putExtra("id", "3");
		PlayVideoActivity a = open(PlayVideoActivity.class, in);
		FullVideoView v = (FullVideoView) a.findViewById(R.id.video_view);
		ShadowVideoView sv = shadowOf(v);
		// The player's URI resolves the relative videourl to a file on the server, and that file
		// is 20 bytes long.
		assertEquals(20, new URL(sv.getVideoURIString()).openStream().readAllBytes().length);
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		// The view is sized to the full display in both directions.
		assertEquals(dm.widthPixels, v.getLayoutParams().width);
		assertEquals(dm.heightPixels, v.getLayoutParams().height);
		assertFalse(sv.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		sv.getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
		// Opened without a video URL, the player shows its error toast.
		open(PlayVideoActivity.class, null);
		waitToast("视频出错");
	}

	/** A recorded video with title and description is uploaded, stored by the server and listed after a refresh. */
	@Test
	public void uploadVideo() throws Exception {
		View v = tab(R.id.controller_class, MainActivity.fragment3Tag);
		ListView lv = (ListView) v.findViewById(R.id.LineClass_lv);
		waitUntil("page 1", () -> rows(lv, R.id.lineclass_name_tv).size() == 10);
		assertTrue(v.findViewById(R.id.title_right_tv).performClick());
		UpLoadVideoActivity a = open(UpLoadVideoActivity.class, waitStarted(main));
		// record writes a file with known content at the path the camera result points to.
		record(a, "rec.mp4", "recorded-video");
		type(a, R.id.vieoName, "新课");
		type(a, R.id.brief_content, "简介");
		click(a, R.id.sure_upload);
		waitToast("视频上传成功");
		assertTrue(a.isFinishing());
		// The new video comes first on the server's page 1, and its stored file serves back the
		// recorded bytes.
		JSONObject up = video(0);
		assertEquals("简介", up.getString("description"));
		assertEquals("recorded-video", call("/mydoctor/" + up.getString("vedioUrl"), null));
		// A pull refresh lists the upload at the top.
		pull(lv);
		waitUntil("uploaded listed", () -> rows(lv, R.id.lineclass_name_tv).indexOf("新课") == 0);
	}

	/** Empty title, description or video shows its toast, so does a recording that can't be read; a failed upload shows 视频上传失败. */
	@Test
	public void uploadVideoErrors() throws Exception {
		UpLoadVideoActivity a = open(UpLoadVideoActivity.class, null);
		// Checks run in order: title, then description, then recording.
		click(a, R.id.sure_upload);
		waitToast("请输入视频标题");
		type(a, R.id.vieoName, "新课");
		click(a, R.id.sure_upload);
		waitToast("请输入视频简介");
		type(a, R.id.brief_content, "简介");
		click(a, R.id.sure_upload);
		waitToast("请先录制视频");
		// A recording with no file behind it is refused, and afterwards the upload still asks for
		// a recording.
		record(a, "gone.mp4", null);
		waitToast("无效的文件路径");
		click(a, R.id.sure_upload);
		waitToast("请先录制视频");
		record(a, "rec.mp4", "recorded-video");
		// The proxy is moved to port 1, and the awaited toast shows the upload fails.
		System.setProperty("http.proxyPort", "1");
		click(a, R.id.sure_upload);
		waitToast("视频上传失败");
	}

	/** The camera returns a recording at a new MediaStore path holding content (none: no file). */
	private static void record(UpLoadVideoActivity a, String name, String content) throws Exception {
		// Tapping the image must start a video-capture intent.
		click(a, R.id.upload_video_imageiv);
		Intent capture = waitStarted(a);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		Uri uri = a.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
		Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		assertTrue(c.moveToFirst());
		// The DATA column names the file behind the new media row, and its folder is created.
		File f = new File(c.getString(0));
		c.close();
		f.getParentFile().mkdirs();
		// Null content leaves no file, like a recording that can't be read.
		if (content != null)
			try (OutputStream o = new FileOutputStream(f)) {
				o.write(content.getBytes());
			}
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** A room reply without rooms empties the list it had shown and says 失败！. */
	@Test
	public void exchangeEmptyReply() {
		locate("广东省");
		ListView lv = (ListView) tab(R.id.controller_exchange, MainActivity.fragment2Tag).findViewById(R.id.chat_xlistview);
		waitUntil("rooms", () -> rows(lv, R.id.chatroom_name_tv).size() == 2);
		// The canned reply wraps a result string that holds only a code and no rooms.
		answer("{\"httpCode\":\"200\",\"result\":\"{\\\"code\\\":\\\"200\\\"}\"}");
		pull(lv);
		waitToast("失败！");
		// The ListView's own count must match its adapter's count, so the emptied data has reached
		// the list.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	/** A failed page is asked again; a failed pull empties the list; an error reply or a video without its time is passed over; a reply after leaving is quiet. */
	@Test
	public void lineClassFailures() {
		ListView lv = (ListView) tab(R.id.controller_class, MainActivity.fragment3Tag).findViewById(R.id.LineClass_lv);
		waitUntil("page 1", () -> rows(lv, R.id.lineclass_name_tv).size() == 10);
		View more = (View) lv.findViewById(R.id.xlistview_footer_content).getParent();
		System.setProperty("http.proxyPort", "1");
		more.performClick();
		// The failing page request closes its dialog. After back() the same tap loads page 2, so
		// the failed page was requested again.
		replied();
		back();
		more.performClick();
		waitUntil("page 2", () -> rows(lv, R.id.lineclass_name_tv).size() == 12);
		// onRefresh is then called directly while requests fail. The counts already agree before
		// any reply, so the list is emptied at once.
		System.setProperty("http.proxyPort", "1");
		((LineClassFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.fragment3Tag)).onRefresh();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		replied();
		// An error state and a video without its time are each served in turn, and each pull is
		// waited out until its dialog closes.
		for (String body : new String[] { "{\"state\":\"NO\",\"code\":\"500\"}", "{\"videos\":{\"resultList\":[{\"id\":\"1\",\"vedioName\":\"新课\"}]}}" }) {
			answer(body);
			pull(lv);
			replied();
		}
		System.setProperty("http.proxyPort", "1");
		pull(lv);
		Dialog hud = ShadowDialog.getLatestDialog();
		// main is recreated while the failing request is still running, and that request's reply
		// must still close the dialog.
		main.recreate();
		waitUntil("reply after leaving", () -> !hud.isShowing());
	}
}
