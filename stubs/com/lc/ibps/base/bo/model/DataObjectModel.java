/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: the data of one BO instance with its definition.
 */
package com.lc.ibps.base.bo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

import java.io.Serializable;

/**
 * The data of one business-object instance (JSON) with its BO definition.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataObjectModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private BoDefPo boDef;
	private String data;

	public DataObjectModel() {
	}

	public DataObjectModel(BoDefPo boDef, String data) {
		this.boDef = boDef;
		this.data = data;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	/**
	 * The id of the BO definition.
	 */
	public String getDefId() {
		return boDef == null ? null : boDef.getId();
	}

	/**
	 * The instance data as a JSON object.
	 */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
