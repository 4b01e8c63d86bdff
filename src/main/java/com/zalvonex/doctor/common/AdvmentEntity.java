/*
 * Holds one advert's four strings, fixed at construction; only the image path and the display name
 * are read back through getters.
 */
package com.zalvonex.doctor.common;

/**
 * One home-page advert; imageUrl is a server-relative path (or a full URL).
 */
public class AdvmentEntity {
	private String id;
	private String imageUrl;
	private String adName;
	private String adUrl;

	public AdvmentEntity(String id, String imageUrl, String adName, String adUrl) {
		this.id = id;
		this.imageUrl = imageUrl;
		this.adName = adName;
		this.adUrl = adUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAdName() {
		return adName;
	}
}
