/*
 * Batch writer for revokable-task rows that only narrows BatchCreateRunner to the revokable-task
 * domain and PO, keeping its create loop unchanged.
 */
package com.lc.ibps.bpmn.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.bpmn.domain.BpmTaskRevokable;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

import java.util.List;

/**
 * 分批写入可撤销任务数据
 */
public class BpmTaskRevokableRunner extends BatchCreateRunner<BpmTaskRevokablePo> {

	public BpmTaskRevokableRunner(BpmTaskRevokable domain, ContextBaseModelVo contextVo, List<List<BpmTaskRevokablePo>> batchList, int index) {
		super(domain, contextVo, batchList, index);
	}
}
