package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.model.form.FormCategory;

import java.io.Serializable;

/**
 * 流程或节点配置的表单
 */
public interface IExtForm extends Serializable {

	/**
	 * 表单类型
	 */
	FormCategory getType();

	/**
	 * 表单值（在线表单为表单key，URL表单为地址）
	 */
	String getFormValue();
}
