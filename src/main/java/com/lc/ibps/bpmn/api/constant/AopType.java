package com.lc.ibps.bpmn.api.constant;

/**
 * 流程事件的通知时机
 */
public enum AopType {

	/** 前置通知 */
	PREV,
	/** 后置通知 */
	POST
}
