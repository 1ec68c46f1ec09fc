/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: the formats of exchanged data.
 */
package com.lc.ibps.base.bo.constants;

/**
 * Formats of exchanged data (files, import/export).
 */
public enum DataFormat {

	XML("xml"), JSON("json");

	private final String value;

	DataFormat(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
