/*
 * Stand-in for the IBPS mail component (com.lc.ibps.components.mail, a separate library of the product that is
 * not served here): a mail message.
 */
package com.lc.ibps.components.mail.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A mail message: subject, receiver addresses (comma separated), content and send date.
 */
public class Mail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subject;
	private String receiverAddresses;
	private String content;
	private Date sendDate;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getReceiverAddresses() {
		return receiverAddresses;
	}

	public void setReceiverAddresses(String receiverAddresses) {
		this.receiverAddresses = receiverAddresses;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
}
