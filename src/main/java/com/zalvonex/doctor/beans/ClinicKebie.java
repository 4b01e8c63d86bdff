/*
 * Mutable holder for a department's id and name, both strings, filled field by field through
 * setters.
 */
package com.zalvonex.doctor.beans;

/**
 * 科室 (department) of the registration spinner.
 */
public class ClinicKebie {
	private String id;
	private String deptName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
