/*
 * Configures the location client for a single fix with GPS enabled, bd09ll coordinates and address
 * lookup, so the registered listener receives a province. getMap registers the listener again on
 * every call before starting the client.
 */
package com.zalvonex.doctor.utils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** 百度定位封装 */
public class MyLocation {
	private final LocationClient client;
	private final BDLocationListener listener;

	public MyLocation(LocationClient client, BDLocationListener listener) {
		this.client = client;
		this.listener = listener;
	}

	/** 开始定位（一次，带地址） */
	public void getMap() {
		client.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.start();
	}
}
