package com.lc.ibps.bpmn.model.setting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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

	public String getId() {
		return id;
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

	public List<IReminderDef> getReminders() {
		return reminders;
	}

	public void setReminders(List<IReminderDef> reminders) {
		this.reminders = reminders;
	}

	public CallActivity getCallActivity() {
		return callActivity;
	}

	public void setCallActivity(CallActivity callActivity) {
		this.callActivity = callActivity;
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

		public String getSetting() {
			return setting;
		}

		public void setSetting(String setting) {
			this.setting = setting;
		}
	}
}
