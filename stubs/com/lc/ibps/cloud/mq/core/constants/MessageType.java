/*
 * Stand-in for the IBPS message-queue module (com.lc.ibps.cloud.mq.*, a separate library of the product that
 * is not served here): the kinds of message.
 */
package com.lc.ibps.cloud.mq.core.constants;

/**
 * Kinds of message: inner (in-app), SMS, mail, WeChat, DingTalk.
 */
public enum MessageType {

	INNER("inner"), SMS("sms"), MAIL("mail"), WECHAT("wechat"), DINGTALK("dingtalk");

	private final String value;

	MessageType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * The kind with this value (case-insensitive), null if none.
	 */
	public static MessageType fromValue(String value) {
		for (MessageType type : values()) {
			if (type.value.equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}
}
