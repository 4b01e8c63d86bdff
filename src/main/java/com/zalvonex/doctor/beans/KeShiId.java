/*
 * Immutable department pair. toString joins id and name with a colon, so id 3 and name N give 3:N.
 */
package com.zalvonex.doctor.beans;

/**
 * A department tab of the recipe hall.
 */
public class KeShiId {
	private String id;
	private String deptName;

	public KeShiId(String id, String deptName) {
		this.id = id;
		this.deptName = deptName;
	}

	public String getId() {
		return id;
	}

	public String getDeptName() {
		return deptName;
	}

	@Override
	public String toString() {
		return id + ":" + deptName;
	}
}
