/*
 * Form binding that pairs a form category with a form value and serves as the IExtForm used for
 * node and global forms.
 */
package com.lc.ibps.bpmn.model.define;

import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.IExtForm;

/**
 * 表单配置（设计文件中的 form / globalForm 元素）
 */
public class DefaultExtForm implements IExtForm {

	private static final long serialVersionUID = -2606454136563981733L;

	/** 表单类型 */
	private FormCategory type;

	/** 表单值 */
	private String formValue;

	/**
	 * Leaves type and formValue null until the setters are called.
	 */
	public DefaultExtForm() {
	}

	public DefaultExtForm(FormCategory type, String formValue) {
		this.type = type;
		this.formValue = formValue;
	}

	@Override
	public FormCategory getType() {
		return type;
	}

	public void setType(FormCategory type) {
		this.type = type;
	}

	@Override
	public String getFormValue() {
		return formValue;
	}

	public void setFormValue(String formValue) {
		this.formValue = formValue;
	}
}
