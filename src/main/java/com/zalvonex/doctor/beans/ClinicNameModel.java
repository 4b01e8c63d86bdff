/*
 * Mutable holder for a clinic's id and display name, filled through setters and shown by
 * ClinicNameAdapter.
 */
package com.zalvonex.doctor.beans;

/**
 * 诊所 (clinic) of the registration spinner.
 */
public class ClinicNameModel {
	private String id;
	private String clinicName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClinicName() {
		return clinicName;
	}

	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}
}
