// Replacement for xUtils 2 ViewUtils (not served here): applies @ContentView and fills @ViewInject fields.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {
	public static void inject(Activity activity) {
		ContentView cv = activity.getClass().getAnnotation(ContentView.class);
		if (cv != null) activity.setContentView(cv.value());
		// Only @ContentView and @ViewInject are applied; event annotations such as @OnClick are
		// never bound here, unlike xUtils.
		for (Field f : activity.getClass().getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) continue;
			try {
				f.setAccessible(true);
				f.set(activity, activity.findViewById(vi.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
