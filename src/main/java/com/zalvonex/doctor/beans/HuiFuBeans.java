/*
 * Immutable reply set once by the constructor. Content and time have getters, but flag has none in
 * this class.
 */
package com.zalvonex.doctor.beans;

/**
 * One reply to a message; replyTime is already formatted, flag tells who replied.
 */
public class HuiFuBeans {
	private String replyContent;
	private String replyTime;
	private String flag;

	public HuiFuBeans(String replyContent, String replyTime, String flag) {
		this.replyContent = replyContent;
		this.replyTime = replyTime;
		this.flag = flag;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}
}
