/*
 * Appointment holder used by YetAdapter. The three-argument constructor fills name, time and
 * remark and leaves status and id null; setters fill the rest. YetAdapter hides the status line
 * while status stays null.
 */
package com.zalvonex.doctor.beans;

/**
 * One appointment: patient name, formatted time, remark; status and patient id only when set.
 */
public class CurrEntity {
	private String name;
	private String appointmentTime;
	private String remark;
	private String status;
	private String id;

	public CurrEntity() {
	}

	public CurrEntity(String name, String appointmentTime, String remark) {
		this.name = name;
		this.appointmentTime = appointmentTime;
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The id has a setter but no getter in this class.
	 */
	public void setId(String id) {
		this.id = id;
	}
}
