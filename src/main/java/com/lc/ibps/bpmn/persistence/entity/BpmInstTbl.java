/*
 * Holds the columns shared by live and historic process instances and exposes them through
 * IBpmProcInst; BpmInstPo and BpmInstHisPo both extend it. It ties the instance to its definition
 * by id, key and name, to the engine's definition and instance ids, and to a business key, and
 * records status, parent, test flag, form, end time and duration. A permission object can travel
 * along without being stored. All members are plain accessors.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

import java.util.Date;

/**
 * 流程实例 表对象：流程实例与流程实例历史（IBPS_BPM_INST、IBPS_BPM_INST_HIS）共有的列
 */
public class BpmInstTbl extends AbstractPo<String> implements IBpmProcInst {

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
	 * 流程定义名称
	 */
	protected String procDefName;
	/**
	 * 引擎的流程定义ID
	 */
	protected String bpmnDefId;
	/**
	 * 引擎的流程实例ID
	 */
	protected String bpmnInstId;
	/**
	 * 分类ID
	 */
	protected String typeId;
	/**
	 * 流程标题
	 */
	protected String subject;
	/**
	 * 业务主键
	 */
	protected String bizKey;
	/**
	 * 实例状态
	 */
	protected String status;
	/**
	 * 父实例ID（无则为0）
	 */
	protected String parentInstId;
	/**
	 * 是否正式：Y 正式，N 测试
	 */
	protected String isFormmal;
	/**
	 * 是否禁止：0 否，1 是
	 */
	protected Short isForbidden;
	/**
	 * 表单类型
	 */
	protected String formType;
	/**
	 * 表单Key
	 */
	protected String formKey;
	/**
	 * 结束时间
	 */
	protected Date endTime;
	/**
	 * 持续时间
	 */
	protected Long duration;
	/**
	 * 结束方式
	 */
	protected String resultType;
	/**
	 * 实例的操作权限（非表字段）
	 */
	protected AuthorizeRightVo authorizeRight;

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

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	/**
	 * status is a free string; this class defines no allowed values for it.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The field is a String, so a top-level check has to compare against the string "0" as well as
	 * null.
	 */
	public String getParentInstId() {
		return parentInstId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	/**
	 * Spelled isFormmal; bean tools derive the property name from this getter, so renaming it
	 * changes the mapped name.
	 */
	public String getIsFormmal() {
		return isFormmal;
	}

	public void setIsFormmal(String isFormmal) {
		this.isFormmal = isFormmal;
	}

	/**
	 * isForbidden is a Short, so unboxing a null value in a condition throws NullPointerException;
	 * compare with equals instead.
	 */
	public Short getIsForbidden() {
		return isForbidden;
	}

	public void setIsForbidden(Short isForbidden) {
		this.isForbidden = isForbidden;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * duration is a Long with no unit fixed here, and nothing in this class computes it from
	 * endTime.
	 */
	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	/**
	 * authorizeRight is only carried on the object; no member here fills it, so it stays null
	 * until set.
	 */
	public AuthorizeRightVo getAuthorizeRight() {
		return authorizeRight;
	}

	public void setAuthorizeRight(AuthorizeRightVo authorizeRight) {
		this.authorizeRight = authorizeRight;
	}
}
