package com.lc.ibps.bpmn.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 分批写入待办数据：以调用方的上下文写入第 index 批，返回异常（成功为 null）
 */
public class BpmTaskPenddingRunner implements Callable<Exception> {

	private final BpmTaskPendding domain;
	private final ContextBaseModelVo contextVo;
	private final List<List<BpmTaskPenddingPo>> batchList;
	private final int index;

	public BpmTaskPenddingRunner(BpmTaskPendding domain, ContextBaseModelVo contextVo, List<List<BpmTaskPenddingPo>> batchList, int index) {
		this.domain = domain;
		this.contextVo = contextVo;
		this.batchList = batchList;
		this.index = index;
	}

	@Override
	public Exception call() {
		try {
			ContextUtil.setContextVo(contextVo);
			for (BpmTaskPenddingPo po : batchList.get(index)) {
				domain.create(po);
			}
			return null;
		} catch (Exception e) {
			return e;
		}
	}
}
