// Device stand-in for the Baidu location SDK's options: stored only, the stand-in reports one fixed location.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps, needAddress;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}
