/*
 * Per-node part of a process design setting, read from designer JSON with unknown keys ignored. A
 * node carries its ID, name and type key. It also carries reminders, optional external subprocess
 * settings, exit-condition expressions for gateways, and lists of form rights, trigger flows,
 * action settings, user ranges and form filters. Every list starts empty. The conditions map and
 * callActivity start null.
 */
package com.lc.ibps.bpmn.model.setting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程设计的节点配置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BpmDefineNode implements Serializable {

	private static final long serialVersionUID = -2524402306244807283L;

	/** 节点ID */
	private String id;

	/** 节点名称 */
	private String name;

	/** 节点类型（{@link com.lc.ibps.bpmn.api.constant.NodeType} 的key） */
	private String nodeType;

	/** 催办设置 */
	@JsonDeserialize(contentAs = BpmTaskReminderPo.class)
	private List<IReminderDef> reminders = new ArrayList<IReminderDef>();

	/** 外部子流程设置（调用活动节点） */
	private CallActivity callActivity;

	/** 排他网关出口连线的条件：连线ID -> 条件表达式（${...}），空表示无条件 */
	private Map<String, String> conditions;

	/** 表单权限 */
	private List<BpmFormRightsPo> formRights = new ArrayList<BpmFormRightsPo>();

	/** 触发流程 */
	private List<BpmTrigerFlowPo> trigerFlows = new ArrayList<BpmTrigerFlowPo>();

	/** 动作设置 */
	private List<BpmDefineActionSettingPo> actionSettings = new ArrayList<BpmDefineActionSettingPo>();

	/** 自定义人员范围 */
	private List<BpmUserRangePo> userRanges = new ArrayList<BpmUserRangePo>();

	/** 表单过滤 */
	private List<BpmFormFilterPo> formFilters = new ArrayList<BpmFormFilterPo>();

	/**
	 * Node ID as it appears in the design, used to match this setting to a node.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Keyed by sequence-flow ID, with the condition expression as the value. The map is null until
	 * set, so callers must handle null as well as empty or blank values.
	 */
	public Map<String, String> getConditions() {
		return conditions;
	}

	public void setConditions(Map<String, String> conditions) {
		this.conditions = conditions;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * Declared with the IReminderDef interface, which Jackson cannot instantiate. The field's
	 * contentAs annotation makes Jackson build each element as BpmTaskReminderPo instead.
	 */
	public List<IReminderDef> getReminders() {
		return reminders;
	}

	public void setReminders(List<IReminderDef> reminders) {
		// Replaces the list wholesale. An element added through this setter may be any
		// IReminderDef, not only BpmTaskReminderPo.
		this.reminders = reminders;
	}

	/**
	 * Null for nodes whose JSON has no callActivity object.
	 */
	public CallActivity getCallActivity() {
		return callActivity;
	}

	public void setCallActivity(CallActivity callActivity) {
		this.callActivity = callActivity;
	}

	public List<BpmFormRightsPo> getFormRights() {
		return formRights;
	}

	public void setFormRights(List<BpmFormRightsPo> formRights) {
		this.formRights = formRights;
	}

	public List<BpmTrigerFlowPo> getTrigerFlows() {
		return trigerFlows;
	}

	public void setTrigerFlows(List<BpmTrigerFlowPo> trigerFlows) {
		this.trigerFlows = trigerFlows;
	}

	public List<BpmDefineActionSettingPo> getActionSettings() {
		return actionSettings;
	}

	/**
	 * Stores the reference directly, so later changes to the caller's list are visible here.
	 */
	public void setActionSettings(List<BpmDefineActionSettingPo> actionSettings) {
		this.actionSettings = actionSettings;
	}

	public List<BpmUserRangePo> getUserRanges() {
		return userRanges;
	}

	public void setUserRanges(List<BpmUserRangePo> userRanges) {
		this.userRanges = userRanges;
	}

	/**
	 * Node-level counterpart of the global form filters in BpmDefineGlobal.
	 */
	public List<BpmFormFilterPo> getFormFilters() {
		return formFilters;
	}

	public void setFormFilters(List<BpmFormFilterPo> formFilters) {
		// Accepts null, which then replaces the initial empty list.
		this.formFilters = formFilters;
	}

	/**
	 * 外部子流程设置
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CallActivity implements Serializable {

		private static final long serialVersionUID = 2911787040573212232L;

		/** 子流程的定义Key */
		private String flowKey;

		/** 子流程的设计配置（JSON） */
		private String setting;

		public String getFlowKey() {
			return flowKey;
		}

		public void setFlowKey(String flowKey) {
			this.flowKey = flowKey;
		}

		/**
		 * Returned as a raw JSON string. It is not parsed into objects here, so callers parse it
		 * themselves.
		 */
		public String getSetting() {
			return setting;
		}

		public void setSetting(String setting) {
			this.setting = setting;
		}
	}
}
