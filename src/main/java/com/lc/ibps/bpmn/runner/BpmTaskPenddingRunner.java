/*
 * Batch writer for pending-task rows that only narrows BatchCreateRunner to the pending-task
 * domain and PO, keeping its create loop unchanged.
 */
package com.lc.ibps.bpmn.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import java.util.List;

/**
 * 分批写入待办数据
 */
public class BpmTaskPenddingRunner extends BatchCreateRunner<BpmTaskPenddingPo> {

	public BpmTaskPenddingRunner(BpmTaskPendding domain, ContextBaseModelVo contextVo, List<List<BpmTaskPenddingPo>> batchList, int index) {
		super(domain, contextVo, batchList, index);
	}
}
