package com.lc.ibps.bpmn.persistence.entity;

/**
 * 流程实例历史 对象（表 IBPS_BPM_INST_HIS，列同 IBPS_BPM_INST）
 */
public class BpmInstHisPo extends BpmInstTbl {

	private static final long serialVersionUID = 1L;
}
