/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: a user (account) of the organisation.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lc.ibps.api.base.model.User;

import java.io.Serializable;

/**
 * A user of the organisation: id, account, full name, super-user flag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartyUserPo implements User, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	private String fullname;
	private boolean superUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getUserId() {
		return id;
	}

	@Override
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * The user's display name (the full name).
	 */
	public String getName() {
		return fullname;
	}

	@Override
	public boolean isSuper() {
		return superUser;
	}

	public void setSuper(boolean superUser) {
		this.superUser = superUser;
	}
}
