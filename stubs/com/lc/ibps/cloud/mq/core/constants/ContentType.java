/*
 * Stand-in for the IBPS message-queue module (com.lc.ibps.cloud.mq.*, a separate library of the product that
 * is not served here): the content types of a message.
 */
package com.lc.ibps.cloud.mq.core.constants;

/**
 * Content types of a message body.
 */
public enum ContentType {

	PLAIN, HTML, MARKDOWN;

	/**
	 * The content type a kind of message is sent in: HTML for inner and mail, Markdown for WeChat and DingTalk,
	 * plain text for SMS and unknown kinds.
	 */
	public static ContentType getByMessageType(String messageType) {
		MessageType type = MessageType.fromValue(messageType);
		if (type == null) {
			return PLAIN;
		}
		switch (type) {
		case INNER:
		case MAIL:
			return HTML;
		case WECHAT:
		case DINGTALK:
			return MARKDOWN;
		default:
			return PLAIN;
		}
	}
}
