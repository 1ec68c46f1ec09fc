/*
 * Global part of a process design setting, bound from the designer's JSON by Jackson. Keys it does
 * not know are ignored instead of causing an error. It gathers process attributes, the business
 * object, the global form, auto-start plans, form rights, signatures and form filters. Each list
 * starts empty, while boDefine and globalForm start null.
 */
package com.lc.ibps.bpmn.model.setting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.model.define.DefaultExtForm;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程设计的全局配置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BpmDefineGlobal implements Serializable {

	private static final long serialVersionUID = 6106432788296806052L;

	/** 流程属性 */
	private List<Attribute> attributes = new ArrayList<Attribute>();

	/** 绑定的业务对象（写入 ibps:boDefine） */
	private ProcBoDefine boDefine;

	/** 全局表单（写入 ibps:globalForm） */
	private DefaultExtForm globalForm;

	/** 自动启动设置（定时计划、发起人与启动设置） */
	private List<BpmAutoStartPo> autoStarts = new ArrayList<BpmAutoStartPo>();

	/** 全局表单权限 */
	private List<BpmFormRightsPo> formRights = new ArrayList<BpmFormRightsPo>();

	/** 签署设置 */
	private List<BpmSignaturePo> signatures = new ArrayList<BpmSignaturePo>();

	/** 全局表单过滤 */
	private List<BpmFormFilterPo> formFilters = new ArrayList<BpmFormFilterPo>();

	/**
	 * Stays null unless the JSON carries a boDefine key or the setter is called.
	 */
	public ProcBoDefine getBoDefine() {
		return boDefine;
	}

	public void setBoDefine(ProcBoDefine boDefine) {
		this.boDefine = boDefine;
	}

	public DefaultExtForm getGlobalForm() {
		return globalForm;
	}

	/**
	 * Typed as the concrete DefaultExtForm rather than IExtForm, so Jackson has a class it can
	 * instantiate when reading globalForm.
	 */
	public void setGlobalForm(DefaultExtForm globalForm) {
		this.globalForm = globalForm;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		// Stores the given reference as is, including null, which replaces the initial empty list.
		this.attributes = attributes;
	}

	public List<BpmAutoStartPo> getAutoStarts() {
		return autoStarts;
	}

	public void setAutoStarts(List<BpmAutoStartPo> autoStarts) {
		// Each entry is a persistence object that holds one auto-start plan. The list is stored by
		// reference, without copying.
		this.autoStarts = autoStarts;
	}

	public List<BpmFormRightsPo> getFormRights() {
		return formRights;
	}

	public void setFormRights(List<BpmFormRightsPo> formRights) {
		this.formRights = formRights;
	}

	public List<BpmSignaturePo> getSignatures() {
		return signatures;
	}

	public void setSignatures(List<BpmSignaturePo> signatures) {
		// Stores the given reference unchanged, the same as the other list setters in this class.
		this.signatures = signatures;
	}

	public List<BpmFormFilterPo> getFormFilters() {
		return formFilters;
	}

	public void setFormFilters(List<BpmFormFilterPo> formFilters) {
		// Unlike the empty initial value, a null passed here stays null, so readers of
		// getFormFilters must be ready for it.
		this.formFilters = formFilters;
	}
}
