/*
 * Stores one filter rule for a definition or node as a form field name and a condition string,
 * both kept as given without parsing.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 表单过滤 对象（表 IBPS_BPM_FORM_FILTER）
 */
public class BpmFormFilterPo extends BpmDefNodePo {

	private static final long serialVersionUID = 1L;

	/** 过滤的表单字段 */
	protected String field;
	/** 过滤条件 */
	protected String condition;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
