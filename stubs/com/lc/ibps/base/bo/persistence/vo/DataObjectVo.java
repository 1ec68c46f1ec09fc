/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: the request to build a DataObjectModel.
 */
package com.lc.ibps.base.bo.persistence.vo;

import java.io.Serializable;

/**
 * BO data to build a DataObjectModel from: the BO code (key), its version and the JSON data.
 */
public class DataObjectVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String boKey;
	private Integer version;
	private String data;

	public DataObjectVo() {
	}

	public DataObjectVo(String boKey, Integer version, String data) {
		this.boKey = boKey;
		this.version = version;
		this.data = data;
	}

	public String getBoKey() {
		return boKey;
	}

	public void setBoKey(String boKey) {
		this.boKey = boKey;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
