/*
 * Holds the extension data attached to a process definition: a global form, a bound business
 * object, variable definitions and extra attributes. Every variable lives in one list, and the two
 * getVarList methods split it by node ID at call time. Process-level variables are the ones whose
 * node ID is blank. Node variables are the ones whose node ID equals the given one. Each query
 * builds a new list, while getVariableList hands out the stored list itself.
 */
package com.lc.ibps.bpmn.model.define;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程定义的附属信息：全局表单、业务对象、变量、扩展属性
 */
public class BpmProcExtendDefine implements IBpmProcExtendDefine {

	private static final long serialVersionUID = 4419624981651853187L;

	/** 全局表单 */
	private IExtForm globalForm;

	/** 绑定的业务对象 */
	private ProcBoDefine boDefine;

	/** 所有变量（流程级变量的节点ID为空） */
	private List<IBpmVariableDefine> variableList = new ArrayList<IBpmVariableDefine>();

	/** 扩展属性 */
	private BpmDefineAttributes extendAttributes = new BpmDefineAttributes();

	@Override
	public IExtForm getGlobalForm() {
		return globalForm;
	}

	public void setGlobalForm(IExtForm globalForm) {
		this.globalForm = globalForm;
	}

	@Override
	public ProcBoDefine getBoDefine() {
		return boDefine;
	}

	public void setBoDefine(ProcBoDefine boDefine) {
		this.boDefine = boDefine;
	}

	/**
	 * 流程级变量
	 */
	@Override
	public List<IBpmVariableDefine> getVarList() {
		List<IBpmVariableDefine> list = new ArrayList<IBpmVariableDefine>();
		for (IBpmVariableDefine var : variableList) {
			if (StringUtil.isBlank(var.getNodeId())) {
				list.add(var);
			}
		}
		return list;
	}

	/**
	 * 节点的变量
	 */
	@Override
	public List<IBpmVariableDefine> getVarList(String nodeId) {
		List<IBpmVariableDefine> list = new ArrayList<IBpmVariableDefine>();
		// Matching uses case-sensitive equals, so "UserTask1" does not match "usertask1". A null
		// nodeId skips every element and returns an empty list rather than the process-level
		// variables.
		for (IBpmVariableDefine var : variableList) {
			if (nodeId != null && nodeId.equals(var.getNodeId())) {
				list.add(var);
			}
		}
		return list;
	}

	/**
	 * 所有变量
	 */
	public List<IBpmVariableDefine> getVariableList() {
		// Returns the live list, so changes made through it show up in both getVarList methods.
		return variableList;
	}

	public void setVariableList(List<IBpmVariableDefine> variableList) {
		// A null argument is swapped for an empty list, which keeps the loops above from hitting a
		// null list.
		this.variableList = variableList == null ? new ArrayList<IBpmVariableDefine>() : variableList;
	}

	@Override
	public BpmDefineAttributes getExtendAttributes() {
		return extendAttributes;
	}

	public void setExtendAttributes(BpmDefineAttributes extendAttributes) {
		// Null is stored as given here, unlike setVariableList, so getExtendAttributes can return
		// null after this call.
		this.extendAttributes = extendAttributes;
	}
}
