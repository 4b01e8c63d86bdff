/*
 * Declares a single private text field, provinces, with no methods.
 */
package com.zalvonex.doctor.beans;

public class LocationEntity {
	/*
	 * [{"provinces":[{"code":"110000","name":"北京","citys":[{"code":"110108","name":"海淀区"},
	 */
	private String provinces;
}
