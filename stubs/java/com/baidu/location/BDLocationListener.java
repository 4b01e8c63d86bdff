// Device stand-in for the Baidu location SDK: receives LocationClient's location.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
