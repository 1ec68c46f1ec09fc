/*
 * Mutable serializable bean describing a caller by identity, tenant, access token and a super-user
 * flag, with no validation in any setter.
 */
package com.lc.ibps.api.base.entity;

import java.io.Serializable;

/**
 * 调用方的上下文：当前用户、租户与访问令牌，在线程之间传递
 */
public class ContextBaseModelVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String account;
	private String fullname;
	private String tenantId;
	/**
	 * Kept as plain text in the object, so it is written out whenever the bean is serialized.
	 */
	private String accessToken;
	private boolean superUser;

	public ContextBaseModelVo() {
	}

	/**
	 * Leaves tenantId and accessToken null and superUser false; set them separately when needed.
	 */
	public ContextBaseModelVo(String userId, String account, String fullname) {
		this.userId = userId;
		this.account = account;
		this.fullname = fullname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isSuperUser() {
		return superUser;
	}

	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}
}
