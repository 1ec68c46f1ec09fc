/*
 * Holds two permission flags, instance deletion and task assignment, each stored as a "Y" or "N"
 * string that starts as "N". setRightByAuthorizeType picks which flag to write from a type string,
 * and the direct setters write a flag unconditionally.
 */
package com.lc.ibps.bpmn.persistence.model;

import java.io.Serializable;

/**
 * 流程授权的操作权限：Y 有权限，N 无权限
 */
public class AuthorizeRightVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 授权类型：实例
	 */
	private static final String TYPE_INSTANCE = "instance";

	/**
	 * 授权类型：任务
	 */
	private static final String TYPE_TASK = "task";

	/**
	 * 实例删除权限
	 */
	private String instanceDel = "N";

	/**
	 * 任务指派权限
	 */
	private String taskAssign = "N";

	/**
	 * 按授权类型设置该类型的全部权限
	 *
	 * @param right 权限值：Y 或 N
	 * @param authorizeType 授权类型：instance、task
	 */
	public void setRightByAuthorizeType(String right, String authorizeType) {
		// The match is exact and case-sensitive. For example, ("Y", "instance") sets instanceDel
		// to "Y"; ("Y", "task") sets taskAssign to "Y"; ("Y", "Task") or a null type changes
		// nothing.
		if (TYPE_INSTANCE.equals(authorizeType)) {
			// The value is stored as given. It is not limited to Y or N, and null is accepted.
			this.instanceDel = right;
		} else if (TYPE_TASK.equals(authorizeType)) {
			this.taskAssign = right;
		}
	}

	public String getInstanceDel() {
		return instanceDel;
	}

	public void setInstanceDel(String instanceDel) {
		this.instanceDel = instanceDel;
	}

	public String getTaskAssign() {
		return taskAssign;
	}

	public void setTaskAssign(String taskAssign) {
		this.taskAssign = taskAssign;
	}
}
