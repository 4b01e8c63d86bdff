/*
 * Mutable chat room holder: the display name shown by FindChatRoomAdapter and the chat service's
 * room id kept beside it.
 */
package com.zalvonex.doctor.chat;

/**
 * A province chat room; chrmId is the chat service's room id.
 */
public class ChatRoomBeans {
	private String chrmId;
	private String name;

	public String getChrmId() {
		return chrmId;
	}

	public void setChrmId(String chrmId) {
		this.chrmId = chrmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
