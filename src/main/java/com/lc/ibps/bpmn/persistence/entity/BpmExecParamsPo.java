/*
 * Holds the stored inputs of one asynchronous call, a business data string and a params string,
 * plus execId linking them to the record they belong to; both payloads are kept as raw text and
 * never parsed here.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程异步执行参数 对象（表 IBPS_BPM_EXEC_PARAMS）
 */
public class BpmExecParamsPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属执行错误记录ID
	 */
	protected String execId;
	/**
	 * 业务数据
	 */
	protected String busiData;
	/**
	 * 命令参数（JSON）
	 */
	protected String params;

	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getBusiData() {
		return busiData;
	}

	public void setBusiData(String busiData) {
		this.busiData = busiData;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
