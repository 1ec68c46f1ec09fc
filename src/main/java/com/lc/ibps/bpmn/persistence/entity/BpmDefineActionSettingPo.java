/*
 * Stores one action entry for a definition or node: its key, display name and order number, on top
 * of the definition and node ids inherited from BpmDefNodePo.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 流程动作设置 对象（表 IBPS_BPM_DEFINE_ACTION_SETTING）
 */
public class BpmDefineActionSettingPo extends BpmDefNodePo {

	private static final long serialVersionUID = 1L;

	/** 动作（按钮）的key */
	protected String action;
	/** 显示名称 */
	protected String name;
	/** 排序号 */
	protected Integer sn;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
