/*
 * Immutable reward record whose ten values are fixed in the constructor. Nine of them are plain
 * strings, so the argument order must match each call site exactly; a swap would still compile.
 * HuanZheInfoAdapter and MyGridAdapter display most fields, while the ids and phone travel with
 * the item.
 */
package com.zalvonex.doctor.beans;

import java.util.ArrayList;

/**
 * One reward (悬赏) a patient published; time is already formatted, imageList holds relative
 * image paths.
 */
public class RewardlEntity {
	private String name;
	/**
	 * Kept as text and printed as given, with 元 appended by the adapters.
	 */
	private String price;
	private String remark;
	private String time;
	private String age;
	private String id;
	private String patientId;
	private String phone;
	private String status;
	/**
	 * Holds the caller's list itself, not a copy, so later changes by the caller show through
	 * getImageList. PatientImagesAdapter prefixes each path with the server base.
	 */
	private ArrayList<String> imageList;

	public RewardlEntity(String name, String price, String remark, String time,
			String age, String id, String patientId, String phone,
			String status, ArrayList<String> imageList) {
		this.name = name;
		this.price = price;
		this.remark = remark;
		this.time = time;
		this.age = age;
		this.id = id;
		this.patientId = patientId;
		this.phone = phone;
		this.status = status;
		this.imageList = imageList;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getRemark() {
		return remark;
	}

	public String getTime() {
		return time;
	}

	public String getAge() {
		return age;
	}

	public String getId() {
		return id;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getPhone() {
		return phone;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}
}
