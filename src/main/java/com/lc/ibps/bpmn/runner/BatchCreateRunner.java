/*
 * Callable that creates the items of one batch through a domain object, so several batches can be
 * handed to an executor. All runners can share the same pre-split list, each reading only the
 * batch at its own index.
 */
package com.lc.ibps.bpmn.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 分批写入数据：以调用方的上下文通过领域对象写入第 index 批，返回异常（成功为 null）
 */
public class BatchCreateRunner<P extends PO<String>> implements Callable<Exception> {

	private final AbstractDomain<String, P> domain;
	private final ContextBaseModelVo contextVo;
	private final List<List<P>> batchList;
	private final int index;

	public BatchCreateRunner(AbstractDomain<String, P> domain, ContextBaseModelVo contextVo, List<List<P>> batchList, int index) {
		this.domain = domain;
		this.contextVo = contextVo;
		this.batchList = batchList;
		this.index = index;
	}

	@Override
	public Exception call() {
		try {
			// The caller's context is installed first so that domain code run by create on this
			// thread sees the caller's values.
			ContextUtil.setContextVo(contextVo);
			// Items are created in list order; if one fails, the loop stops there and items
			// created before it stay created.
			for (P po : batchList.get(index)) {
				domain.create(po);
			}
			return null;
		} catch (Exception e) {
			return e;
		}
	}
}
