/*
 * Base class for persistent objects. It holds the primary key, the tenant id and the audit fields
 * shared by every row type, and subclasses add their own columns. The fields are protected so
 * subclasses can use them directly. Every getter and setter only reads or writes its field, with
 * no defaults or validation.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 持久化对象的公共字段：主键、租户、创建与更新信息（列 ID_、TENANT_ID_、CREATE_BY_、CREATE_TIME_、UPDATE_BY_、UPDATE_TIME_）。
 */
public abstract class AbstractPo<PK extends Serializable> implements PO<PK> {

	private static final long serialVersionUID = 1L;

	protected PK id;
	protected String tenantId;
	protected String createBy;
	protected Date createTime;
	protected String updateBy;
	protected Date updateTime;

	@Override
	public PK getId() {
		return id;
	}

	@Override
	public void setId(PK id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
