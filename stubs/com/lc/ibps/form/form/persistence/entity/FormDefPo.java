/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: a form definition.
 */
package com.lc.ibps.form.form.persistence.entity;

import java.io.Serializable;

/**
 * A form definition: id, key, name, whether it is the main version, and the BO it is bound to.
 */
public class FormDefPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String key;
	private String name;
	private boolean main;
	private FormBoPo formBo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public FormBoPo getFormBo() {
		return formBo;
	}

	public void setFormBo(FormBoPo formBo) {
		this.formBo = formBo;
	}
}
