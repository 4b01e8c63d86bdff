/*
 * Holds the full description of one drug as fifteen text fields, each with a getter and a setter.
 * The single constructor takes only the drug name, clinical use and unit. The other twelve fields
 * therefore start null and must be filled through setters before a caller reads them. The sample
 * JSON at the end shows the whole field set and shows that every value, codes included, arrives as
 * a string.
 */
package com.zalvonex.doctor.beans;

public class RecipleDeetail_beans {

	private String adapptionSymptom;
	private String anotherName;
	private String attention;
	private String characters;
	/**
	 * The sample value "6011" is a bare digit string. Kept as text, it cannot be used as a number
	 * without parsing.
	 */
	private String chemical;
	private String collectMachin;
	private String direction;
	private String efficacy;
	private String originPlace;
	private String sources;
	private String tasteTropism;
	/**
	 * In the sample this is text with a currency sign and a per-unit suffix, so it cannot be
	 * parsed as a number directly.
	 */
	private String weight;
	private String drugName;
	private String clinicApplicat;
	/**
	 * This is the one detail besides drug name and clinical use that the constructor sets, so it
	 * is never null unless a null is passed in.
	 */
	private String measurementUnit;
	
	
	public String getMeasurementUnit() {
		return measurementUnit;
	}
	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}
	public String getAdapptionSymptom() {
		return adapptionSymptom;
	}
	public void setAdapptionSymptom(String adapptionSymptom) {
		this.adapptionSymptom = adapptionSymptom;
	}
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public String getAnotherName() {
		return anotherName;
	}
	public void setAnotherName(String anotherName) {
		this.anotherName = anotherName;
	}
	public String getSources() {
		return sources;
	}
	public void setSources(String sources) {
		this.sources = sources;
	}
	public String getOriginPlace() {
		return originPlace;
	}
	public void setOriginPlace(String originPlace) {
		this.originPlace = originPlace;
	}
	public String getCollectMachin() {
		return collectMachin;
	}
	public void setCollectMachin(String collectMachin) {
		this.collectMachin = collectMachin;
	}
	public String getCharacters() {
		return characters;
	}
	public void setCharacters(String characters) {
		this.characters = characters;
	}
	public String getTasteTropism() {
		return tasteTropism;
	}
	public void setTasteTropism(String tasteTropism) {
		this.tasteTropism = tasteTropism;
	}
	public String getEfficacy() {
		return efficacy;
	}
	public void setEfficacy(String efficacy) {
		this.efficacy = efficacy;
	}
	public String getClinicApplicat() {
		return clinicApplicat;
	}
	public void setClinicApplicat(String clinicApplicat) {
		this.clinicApplicat = clinicApplicat;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getAttention() {
		return attention;
	}
	public void setAttention(String attention) {
		this.attention = attention;
	}
	public String getChemical() {
		return chemical;
	}
	public void setChemical(String chemical) {
		this.chemical = chemical;
	}
	/**
	 * Sets three fields and leaves twelve null. For example, getWeight on an entity built here
	 * returns null until setWeight runs.
	 */
	public RecipleDeetail_beans(String drugName,
			String clinicApplicat, String measurementUnit) {
		super();
		
		this.drugName=drugName;
		this.clinicApplicat = clinicApplicat;
		this.measurementUnit = measurementUnit;
	}
	
	
	
//	 {"anotherName":"","attention":"取牛蒡成熟果实，除去杂质，碾碎取汁备用。","characters":"果实不可口，昆虫喜欢吃。","chemical":"6011","clinicApplicat":"迷路大夫大规模","collectMachin":"果实成熟后洒满一地，只能去地上捡。","drugName":"牛蒡子","efficacy":"有利于防治糖尿病。","measurementUnit":"幅","originPlace":"辽阔的草原","sources":"土地","tasteTropism":"苦、甘、滑润干，味无毒。","weight":"￥9.00/斤"
	
}
