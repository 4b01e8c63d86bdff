/*
 * Wraps one text name, read and written through getGuanZhuName and setGuanZhuName.
 */
package com.zalvonex.doctor.beans;

public class GuanZhuEntity {
	private String GuanZhuName;
	
	public String getGuanZhuName() {
		return GuanZhuName;
	}

	public void setGuanZhuName(String guanZhuName) {
		GuanZhuName = guanZhuName;
	}

	
}
