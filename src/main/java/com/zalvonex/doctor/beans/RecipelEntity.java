/*
 * Holds a recipe, or one of its drugs, as text fields that mirror the JSON in the comment below.
 * That JSON shows two shapes: a recipe with a disease and a price, and a drug line with drugName
 * and measurementUnit. Only the five-value constructor exists, so there is no no-arg construction,
 * and drugName and measurementUnit are filled later through their setters.
 */
package com.zalvonex.doctor.beans;

public class RecipelEntity {
	/*
	 * "anotherName": "",
                "attention": "",
                "characters": "",
                "chemical": "6046",
                "clinicApplicat": "",
                "collectMachin": "",
                "drugName": "",
                "efficacy": "",
                "measurementUnit": "幅",
                "originPlace": "",
                "sources": "",
                "tasteTropism": "",
                "weight": ""
                "adapptionSymptom": "调养身体。",
               "diseaseName": "十一",
                "direction": "口服",
                "id": "4136",
                "price": "1000.00"
                
                //-------------------
                "adapptionSymptom": "调养身体。",
                "direction": "口服",
                "drugName": "阿根廷红虾",
                "id": "52394",
                "measurementUnit": "幅"               
	 * 
	 */
	private String anotherName;
	private String attention;
	private String characters;
	/**
	 * The sample gives chemical as the digit string "6046", and it is kept as a String like every
	 * other field.
	 */
	private String chemical;
	private String clinicApplicat;
	private String collectMachin;
	private String drugName;
	private String efficacy;
	private String measurementUnit;
	private String originPlace;
	private String sources;
	private String tasteTropism;
	private String weight;
	private String diseaseName;
	private String adapptionSymptom;
	private String direction;
	private String id;
	/**
	 * Kept as text, so "1000.00" keeps both decimals, and arithmetic has to parse it first.
	 */
	private String price;
	
	
	
	

	
	public String getDiseaseName() {
		return diseaseName;
	}


	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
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


	public String getDirection() {
		return direction;
	}


	public void setDirection(String direction) {
		this.direction = direction;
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


	public String getMeasurementUnit() {		
		return measurementUnit;
	}


	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}



	/**
	 * Fills the recipe shape. drugName, measurementUnit and every detail field stay null until
	 * set, so getDrugName returns null on an entity built only through this constructor.
	 */
	public RecipelEntity(String diseaseName, String adapptionSymptom,
			String direction, String id, String price) {
		super();
		this.diseaseName = diseaseName;
		this.adapptionSymptom = adapptionSymptom;
		this.direction = direction;
		this.id = id;
		this.price = price;
	}
	
	
	
	
}
