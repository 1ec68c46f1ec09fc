/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: the BO a form is bound to.
 */
package com.lc.ibps.form.form.persistence.entity;

import java.io.Serializable;

/**
 * The business object a form is bound to.
 */
public class FormBoPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formId;
	private String boId;
	private String boCode;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getBoId() {
		return boId;
	}

	public void setBoId(String boId) {
		this.boId = boId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}
}
