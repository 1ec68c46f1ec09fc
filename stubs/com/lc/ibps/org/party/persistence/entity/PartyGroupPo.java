/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: a group of users (org, role, position, group).
 */
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

/**
 * A group of users: an org, role, position or plain group, with its name and alias.
 */
public class PartyGroupPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String name;
	private String alias;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * org, role, position or group.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
