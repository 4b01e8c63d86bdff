/*
 * Keeps one process-wide AppManager that holds Activities on a stack. addActivity only appends,
 * and the stack keeps a strong reference to each Activity added.
 */
package com.zalvonex.doctor;

import android.app.Activity;

import java.util.Stack;

/** Activity栈管理 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
