/*
 * Walks the app's start-up on the Robolectric host from the launcher intent and prints each
 * activity reached, with its title when the layout has one. Each activity's next started intent
 * becomes the next activity to build, until one starts nothing within the wait.
 */
package com.zalvonex.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app (run with -Dtest=AppStart, see README): the application
 * comes from the manifest, the launcher intent starts it, and each activity reached is printed.
 * -Dstart.returning=true starts it as on a phone where the guide was already seen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Setting isFirst beforehand makes the launch go to Login instead of the guide, as the
		// launch test in AccountTest asserts.
		if (Boolean.getBoolean("start.returning")) {
			com.zalvonex.doctor.utils.Util.putBoolean("isFirst", true, app);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(loadClass(intent.getComponent().getClassName()), intent).setup().get();
			TextView title = (TextView) activity.findViewById(R.id.title_person_tv);
			System.out.println("START reached " + activity.getClass().getSimpleName()
					+ (title != null ? " \"" + title.getText() + "\"" : ""));
			intent = null;
			// Up to 100 steps of 100 ms, ten seconds of looper time, are allowed for the next
			// activity to start. If none starts, the walk ends.
			for (int i = 0; i < 100 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	/**
	 * A class that can't be found surfaces as IllegalStateException, so the run fails with the
	 * class name.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
