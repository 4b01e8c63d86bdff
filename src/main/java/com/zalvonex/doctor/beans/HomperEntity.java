/*
 * Immutable home-page message: all five strings are set once in the constructor and only read back
 * afterwards. Hp_Listview_Adapter shows name, content and time; id and userId are carried along
 * through their getters.
 */
package com.zalvonex.doctor.beans;

/**
 * One patient message of the home page; messageTime is already formatted.
 */
public class HomperEntity {
	private String content;
	private String messageTime;
	private String id;
	private String userId;
	private String name;

	public HomperEntity(String content, String messageTime, String id,
			String userId, String name) {
		this.content = content;
		this.messageTime = messageTime;
		this.id = id;
		this.userId = userId;
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}
