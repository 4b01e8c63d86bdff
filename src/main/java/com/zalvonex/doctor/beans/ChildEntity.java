package com.zalvonex.doctor.beans;

/**
 * Flat record for one recipe: drugName lists its drugs, each but the last followed by its unit
 * (the last one's unit is measurementUnit). Every value, ids and price included, is kept as the
 * text the JSON sends, so "20.00" keeps both decimals.
 */
public class ChildEntity {
	/*
	 * "adapptionSymptom": "预防疾病",
      "departName": "骨科",
      "direction": "使用方式",
      "diseaseName": "疾病名称",
      "id": "",
      "measurementUnit": "幅",
      "price": "20.00",
      "zdrugId": "32245"
	 */
	private String adapptionSymptom;
	private String createAt;
	private String departName;
	private String direction;
	private String diseaseName;
	private String id;
	private String price;
	private String updateAt;
	private String measurementUnit;
	private String drugName;
	
	
	public String getAdapptionSymptom() {
		return adapptionSymptom;
	}
	/**
	 * The zdrugId accessors sit here although the field is declared near the end; Java allows
	 * that.
	 */
	public String getZdrugId() {
		return zdrugId;
	}
	public void setZdrugId(String zdrugId) {
		this.zdrugId = zdrugId;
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
	private String zdrugId;
	private String doctorId;
	
	
	/**
	 * Every field stays null until a setter fills it.
	 */
	public ChildEntity() {
	}
	/**
	 * Leaves price, createAt, updateAt and doctorId null; set them afterwards if a caller needs
	 * them.
	 */
	public ChildEntity(String adapptionSymptom, String departName,
			String direction, String diseaseName, String id,
			String measurementUnit, String drugName, String zdrugId) {
		super();
		this.adapptionSymptom = adapptionSymptom;
		this.departName = departName;
		this.direction = direction;
		this.diseaseName = diseaseName;
		this.id = id;
		this.measurementUnit = measurementUnit;
		this.drugName = drugName;
		this.zdrugId = zdrugId;
	}
	
	
	
}
