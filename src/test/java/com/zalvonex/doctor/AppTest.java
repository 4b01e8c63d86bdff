/*
 * Base for the Robolectric tests. Before each test it starts a fresh DoctorServer on a free port,
 * routes the app's HTTP to it through the http.proxyHost and http.proxyPort properties, grants the
 * phone-state permission and sets a device id. A test can move the proxy port to a canned server
 * through answer and restore it with back. The helpers open activities, type, click, and poll the
 * main looper until replies from worker threads show up.
 */
package com.zalvonex.doctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DoctorServer;

/** Base of the tests: a fresh stubs/server per test, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";
	protected static final String DEVICE = "860000000000001";
	protected DoctorServer server;
	private HttpServer canned;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, which server.port() reports for the proxy setting.
		server = DoctorServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		device(DEVICE);
	}

	@After
	public void stopServer() {
		server.stop();
		// Also stops a canned server that a test left running.
		stopCanned();
	}

	private void stopCanned() {
		if (canned != null) {
			canned.stop(0);
		}
	}

	/** From now on every request gets this body (a reply the real backend may give), until back(). */
	protected void answer(String body) {
		// Only one canned server runs at a time, so the previous one is stopped first.
		stopCanned();
		try {
			canned = HttpServer.create(new InetSocketAddress(0), 0);
			canned.createContext("/", x -> {
				byte[] b = body.getBytes("UTF-8");
				x.sendResponseHeaders(200, b.length);
				try (OutputStream out = x.getResponseBody()) {
					out.write(b);
				}
			});
			canned.start();
			System.setProperty("http.proxyPort", String.valueOf(canned.getAddress().getPort()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Requests reach stubs/server again. */
	protected void back() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void device(String id) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** Runs the main looper on a real clock until the condition holds (replies arrive on worker threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// The 15-second limit is on the real clock. Each pass runs 10 ms of looper time and then
		// sleeps 20 ms, which gives replies on worker threads time to arrive.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			// The timeout is checked after the condition, so a condition met on the last pass
			// still succeeds.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void waitToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the latest dialog (a request's spinner) is closed by its reply. */
	protected static void replied() {
		// The dialog is taken before waiting, so a dialog shown later is not the one being
		// watched.
		Dialog hud = ShadowDialog.getLatestDialog();
		waitUntil("reply", () -> !hud.isShowing());
	}

	protected static Intent waitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// A one-element array carries the intent out of the lambda. Since getNextStartedActivity
		// hands out each intent once, the intent is kept the moment it is seen.
		waitUntil("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// A null intent is replaced with an explicit intent for cls.
		return Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when the view has no click listener, which fails the test.
		assertTrue(v.performClick());
	}

	/** Logs the seeded doctor in through the Login screen and returns MainActivity's intent. */
	protected static Intent login(String phone, String password) {
		Login login = open(Login.class, null);
		type(login, R.id.edt_login_mobile, phone);
		type(login, R.id.edt_login_pswinfo, password);
		click(login, R.id.btn_login_info);
		return waitStarted(login);
	}

	/** Calls the replacement server directly (the way another client would), for checking its data. */
	protected String call(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
			if (form != null) {
				// Turning on output with a body makes this a POST, while a null form sends a GET.
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				in.transferTo(buf);
				return buf.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
