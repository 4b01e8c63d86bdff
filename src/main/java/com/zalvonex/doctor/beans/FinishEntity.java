/*
 * Mutable appointment holder for FinishAdapter rows. Name, time and remark are displayed, while id
 * stays in the item so a button handler can read it through getId after finding the row by its tag
 * index.
 */
package com.zalvonex.doctor.beans;

/**
 * One appointment with a row button; id is the patient's id.
 */
public class FinishEntity {
	private String name;
	private String id;
	private String remark;
	private String appointmentTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}
}
