/*
 * Stores one favourite entry as just the id of a process definition, with plain accessors and no
 * other fields of its own.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 常用流程 对象（表 IBPS_BPM_FAVORITES）
 */
public class BpmFavoritesPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义ID
	 */
	protected String defId;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}
}
