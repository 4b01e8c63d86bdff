// Device stand-in for the Baidu location SDK's result: only the province (null when none is known).
package com.baidu.location;

public class BDLocation {
	private final String province;

	BDLocation(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}
}
