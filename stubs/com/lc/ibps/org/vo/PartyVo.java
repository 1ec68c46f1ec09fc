/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: a party reference (id and type).
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;

/**
 * A party: a user (type employee) or a group (type org, role, position, group), by id.
 */
public class PartyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;

	public PartyVo() {
	}

	public PartyVo(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
