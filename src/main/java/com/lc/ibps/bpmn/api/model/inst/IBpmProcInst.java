package com.lc.ibps.bpmn.api.model.inst;

import java.util.Date;

/**
 * 流程实例
 */
public interface IBpmProcInst {

	/**
	 * 实例未禁止
	 */
	Integer FORBIDDEN_NO = 0;

	/**
	 * 实例已禁止
	 */
	Integer FORBIDDEN_YES = 1;

	/**
	 * 实例ID
	 */
	String getId();

	/**
	 * 流程定义ID
	 */
	String getProcDefId();

	/**
	 * 流程定义Key
	 */
	String getProcDefKey();

	/**
	 * 流程定义名称
	 */
	String getProcDefName();

	/**
	 * 引擎的流程定义ID
	 */
	String getBpmnDefId();

	/**
	 * 引擎的流程实例ID
	 */
	String getBpmnInstId();

	/**
	 * 分类ID
	 */
	String getTypeId();

	/**
	 * 流程标题
	 */
	String getSubject();

	/**
	 * 业务主键
	 */
	String getBizKey();

	/**
	 * 实例状态
	 */
	String getStatus();

	/**
	 * 父实例ID（无则为0）
	 */
	String getParentInstId();

	/**
	 * 是否正式：Y 正式，N 测试
	 */
	String getIsFormmal();

	/**
	 * 是否禁止：0 否，1 是
	 */
	Short getIsForbidden();

	/**
	 * 表单类型
	 */
	String getFormType();

	/**
	 * 表单Key
	 */
	String getFormKey();

	/**
	 * 发起人
	 */
	String getCreateBy();

	/**
	 * 发起时间
	 */
	Date getCreateTime();

	/**
	 * 结束时间
	 */
	Date getEndTime();

	/**
	 * 租户ID
	 */
	String getTenantId();
}
