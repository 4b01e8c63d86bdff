/*
 * Carries one recipe row, with its drug, department and doctor, as twelve text fields, each with a
 * getter and a setter. No constructor is declared, so an instance starts empty and is filled one
 * field at a time.
 */
package com.zalvonex.doctor.beans;

public class CommonEntity {
	/*
	 * 
	 *  "adapptionSymptom": "咳嗽，气喘",
      "departName": "呼吸内科",
      "direction": "口服",
      "diseaseName": "感冒",
      "doctorId": "20",
      "drugName": "三七另存",
      "id": "226",
      "measurementUnit": "幅",
      "price": "40.50",
      "zdrugId": "30296"
	 */
	private String adapptionSymptom;
	/**
	 * createAt and updateAt do not appear in the sample JSON, so they stay null unless their
	 * setters are called.
	 */
	private String createAt;
	private String departName;
	private String direction;
	private String diseaseName;
	/**
	 * id and zdrugId are separate keys: in the sample, id is "226" while zdrugId is "30296".
	 */
	private String id;
	/**
	 * Kept as text, so "40.50" keeps its trailing zero, and any arithmetic has to parse it first.
	 */
	private String price;
	private String updateAt;
	private String measurementUnit;
	private String drugName;
	/**
	 * doctorId is text as well, so "20" is a String, and comparing it with a number means parsing
	 * it first.
	 */
	private String doctorId;
	private String zdrugId;
	
	
	
	public String getAdapptionSymptom() {
		return adapptionSymptom;
	}
	public void setAdapptionSymptom(String adapptionSymptom) {
		this.adapptionSymptom = adapptionSymptom;
	}
	public String getCreateAt() {
		return createAt;
	}
	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}
	public String getDepartName() {
		return departName;
	}
	public void setDepartName(String departName) {
		this.departName = departName;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getDiseaseName() {
		return diseaseName;
	}
	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUpdateAt() {
		return updateAt;
	}
	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
	public String getMeasurementUnit() {
		return measurementUnit;
	}
	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getZdrugId() {
		return zdrugId;
	}
	public void setZdrugId(String zdrugId) {
		this.zdrugId = zdrugId;
	}
	
	
}
