/*
 * Collects a doctor's profile submission as seven text values, each set through its own setter. No
 * constructor is declared, so a new instance starts with every field null.
 */
package com.zalvonex.doctor.beans;

public class CommitDoctorZiLiao {
	
	private String userName;
	/**
	 * The capitalized field still pairs with getSex and setSex. The setter assigns it without this
	 * because its lowercase parameter name does not shadow the field.
	 */
	private String Sex;
	private String clinicName;
	private String applyProfessType;
	private String tel;
	private String clinicAdress;
	private String skill;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getClinicName() {
		return clinicName;
	}
	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}
	public String getApplyProfessType() {
		return applyProfessType;
	}
	public void setApplyProfessType(String applyProfessType) {
		this.applyProfessType = applyProfessType;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getClinicAdress() {
		return clinicAdress;
	}
	public void setClinicAdress(String clinicAdress) {
		this.clinicAdress = clinicAdress;
	}
	public String getSkill() {
		return skill;
	}
	public void setSkill(String skill) {
		this.skill = skill;
	}
	
	
}
