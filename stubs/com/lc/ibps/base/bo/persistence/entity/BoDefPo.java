/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: a business-object definition.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.io.Serializable;

/**
 * A business-object (BO) definition: id, code, name, version, and its primary-key attribute.
 */
public class BoDefPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String name;
	private Integer version;
	private BoAttr pkAttr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * The attribute that holds the primary key of the BO's data.
	 */
	public BoAttr getPkAttr() {
		return pkAttr;
	}

	public void setPkAttr(BoAttr pkAttr) {
		this.pkAttr = pkAttr;
	}

	/**
	 * An attribute of a BO definition (its code is the key of the value in the BO's JSON data).
	 */
	public static class BoAttr implements Serializable {

		private static final long serialVersionUID = 1L;

		private String code;

		public BoAttr() {
		}

		public BoAttr(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
