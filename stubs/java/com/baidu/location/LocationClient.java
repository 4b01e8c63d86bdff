// Device stand-in for the Baidu location SDK (needs Baidu's servers and radios): start() reports one
// location on the main looper whose province is System.getProperty("baidu.location.province") (null when unset).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stored but never read: start() ignores scanSpan, whereas Baidu's client repeats locating at
	 * that interval.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		final BDLocation location = new BDLocation(System.getProperty("baidu.location.province"));
		for (final BDLocationListener l : listeners)
			handler.post(new Runnable() {
				public void run() {
					l.onReceiveLocation(location);
				}
			});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
