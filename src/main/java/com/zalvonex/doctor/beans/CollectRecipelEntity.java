/*
 * Holds one favorited recipe as six text values: symptoms, direction, disease name, id, price and
 * the time it was favorited. Two constructors are declared and no no-arg one, so every instance
 * gets its values when it is built; the setters can change them afterward.
 */
package com.zalvonex.doctor.beans;

public class CollectRecipelEntity {
	/*
	 * {"adapptionSymptom":"咳嗽，气喘","direction":"口服","diseaseName":"感冒",
	 * "id":30296,"price":"40.50"}
	 */
	private String adapptionSymptom;
	private String direction;
	private String diseaseName;
	/**
	 * The id is text, but the sample JSON gives it as a bare number, so a caller must pass 30296
	 * as "30296".
	 */
	private String id;
	/**
	 * Kept as text, so the sample's "40.50" keeps its trailing zero exactly.
	 */
	private String price;
	private String favoriteTime;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFavoriteTime() {
		return favoriteTime;
	}

	public void setFavoriteTime(String favoriteTime) {
		this.favoriteTime = favoriteTime;
	}

	public String getAdapptionSymptom() {
		return adapptionSymptom;
	}

	public void setAdapptionSymptom(String adapptionSymptom) {
		this.adapptionSymptom = adapptionSymptom;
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

	public CollectRecipelEntity(String favoriteTime, String adapptionSymptom,
			String direction, String diseaseName, String id, String price) {
		super();
		this.favoriteTime = favoriteTime;
		this.adapptionSymptom = adapptionSymptom;
		this.direction = direction;
		this.diseaseName = diseaseName;
		this.id = id;
		this.price = price;
	}

	/**
	 * Leaves favoriteTime null, so getFavoriteTime returns null for an entity built this way.
	 */
	public CollectRecipelEntity(String adapptionSymptom, String direction,
			String diseaseName, String id, String price) {
		super();
		this.adapptionSymptom = adapptionSymptom;
		this.direction = direction;
		this.diseaseName = diseaseName;
		this.id = id;
		this.price = price;
	}

	

}
