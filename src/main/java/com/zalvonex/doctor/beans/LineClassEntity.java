/*
 * Immutable video record filled once by its six-string constructor. The play count stays a string,
 * so LineClassAdapter prints it as given. The URL and id are not displayed but are carried for
 * other code through getters.
 */
package com.zalvonex.doctor.beans;

/**
 * One online-class video ("vedio" is the JSON key); uploadTime is already formatted.
 */
public class LineClassEntity {
	private String vedioName;
	private String description;
	private String uploadTime;
	private String vedioUrl;
	private String playTimes;
	private String id;

	public LineClassEntity(String vedioName, String description,
			String uploadTime, String vedioUrl, String playTimes, String id) {
		this.vedioName = vedioName;
		this.description = description;
		this.uploadTime = uploadTime;
		this.vedioUrl = vedioUrl;
		this.playTimes = playTimes;
		this.id = id;
	}

	public String getVedioName() {
		return vedioName;
	}

	public String getDescription() {
		return description;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public String getVedioUrl() {
		return vedioUrl;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public String getId() {
		return id;
	}
}
