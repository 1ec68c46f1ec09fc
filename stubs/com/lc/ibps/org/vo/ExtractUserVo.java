/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: a party given by its type and alias.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;

/**
 * A party given by type and alias (keyStr): the account of a user (type employee), the alias of a group.
 */
public class ExtractUserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String keyStr;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKeyStr() {
		return keyStr;
	}

	public void setKeyStr(String keyStr) {
		this.keyStr = keyStr;
	}
}
