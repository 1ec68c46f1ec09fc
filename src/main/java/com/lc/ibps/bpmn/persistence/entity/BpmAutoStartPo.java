/*
 * Carries the settings for starting a process without a user: the definition by id and key, the
 * scheduler group, job and trigger names, the starting user id and a settings string. Every member
 * is a plain getter or setter with no checks, so any field may be null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程自动启动配置 对象（表 IBPS_BPM_AUTO_START）
 */
public class BpmAutoStartPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程定义Key
	 */
	protected String procDefKey;
	/**
	 * 定时计划分组
	 */
	protected String jobGroup;
	/**
	 * 定时计划名称
	 */
	protected String jobName;
	/**
	 * 触发器名称
	 */
	protected String trigName;
	/**
	 * 发起人（用户ID）
	 */
	protected String starter;
	/**
	 * 启动设置（JSON，启动时的业务数据）
	 */
	protected String settings;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	/**
	 * jobGroup, jobName and trigName are stored as given; nothing here links them together or
	 * checks that they match each other.
	 */
	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getTrigName() {
		return trigName;
	}

	public void setTrigName(String trigName) {
		this.trigName = trigName;
	}

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public String getSettings() {
		return settings;
	}

	/**
	 * The settings string is not parsed here, so malformed JSON is only noticed by whoever reads
	 * it.
	 */
	public void setSettings(String settings) {
		this.settings = settings;
	}
}
