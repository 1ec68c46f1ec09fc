/*
 * Runnable for a worker thread after a task finishes: it runs eight independent clear calls, one
 * per context, in one pass.
 */
package com.lc.ibps.bpmn.func;

import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.cloud.request.RequestLocal;

/**
 * 多任务执行器中任务结束后的清理：清除工作线程上的用户、租户、数据源、请求与流程上下文，
 * 以免线程复用时带入上一个任务的数据
 */
public class BpmFunctionCleaner implements Runnable {

	@Override
	public void run() {
		// Any new per-thread context that tasks set must get its clear added here, or it stays on
		// the thread for the next task.
		ContextUtil.cleanAll();
		TenantContext.clear();
		DbContextHolder.clearDataSource();
		RequestContext.clearHttpReqResponse();
		RequestLocal.remove();
		ThreadContextUtil.cleanAll();
		TransactionHelper.clearTransactionData();
		BpmnContextUtil.cleanAll();
	}
}
