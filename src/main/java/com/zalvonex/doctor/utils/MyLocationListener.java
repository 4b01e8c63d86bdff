/*
 * Each non-null fix overwrites Constants.PROVINCES with its province; a null fix leaves the
 * previous value in place.
 */
package com.zalvonex.doctor.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zalvonex.doctor.config.Constants;

/** 定位结果：记下所在省份（即聊天室名） */
public class MyLocationListener implements BDLocationListener {
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Constants.PROVINCES = location.getProvince();
		}
	}
}
