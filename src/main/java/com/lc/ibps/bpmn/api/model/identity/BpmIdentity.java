/*
 * Serializable contract for a process participant, either a single person or a group, described by
 * mutable ID, name, type and group type strings.
 */
package com.lc.ibps.bpmn.api.model.identity;

import java.io.Serializable;

/**
 * 流程参与者：人员（employee）或组织、角色等组（party）
 */
public interface BpmIdentity extends Serializable {

	/**
	 * 人员或组的ID
	 */
	String getId();

	void setId(String id);

	/**
	 * 名称
	 */
	String getName();

	void setName(String name);

	/**
	 * 类型：employee 或 party
	 */
	String getType();

	void setType(String type);

	/**
	 * 组的类型（组织、角色、岗位 ...），人员为空
	 */
	String getGroupType();

	void setGroupType(String groupType);
}
