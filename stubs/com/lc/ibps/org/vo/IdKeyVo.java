/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: a list of ids plus what they are.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of keys and what the keys are: key "id" (the default) for ids, "account" for user accounts,
 * "alias" for group aliases.
 */
public class IdKeyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_ID = "id";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_ALIAS = "alias";

	private List<String> ids = new ArrayList<String>();
	private String key = KEY_ID;

	public IdKeyVo() {
	}

	public IdKeyVo(List<String> ids) {
		setIds(ids);
	}

	public IdKeyVo(List<String> ids, String key) {
		setIds(ids);
		setKey(key);
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key == null || key.trim().isEmpty() ? KEY_ID : key;
	}
}
