// Chat-service stand-in for the RongIM conversation model: only its types.
package io.rong.imlib.model;

public class Conversation {
	/**
	 * Only two of the library's types; GROUP, DISCUSSION and others are absent.
	 */
	public enum ConversationType { PRIVATE, CHATROOM }
}
