/*
 * Callable that runs one scheduled auto-start job for a tenant on a worker thread. It sets a
 * context carrying the tenant ID and access token and switches to the tenant's data source when
 * one is resolved. Then it calls the auto-start domain with the job's group, job name and trigger
 * name.
 */
package com.lc.ibps.bpmn.job.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.job.AutoStartDomain;

import java.util.concurrent.Callable;

/**
 * 在某租户下执行定时计划绑定的自动启动流程，返回异常（成功为 null）
 */
public class AutoStartRunner implements Callable<Exception> {

	/**
	 * Job parameters are fixed at construction, so the runner can be built on one thread and
	 * called on another.
	 */
	private final AutoStartDomain autoStartDomain;
	private final String token;
	private final String tenantId;
	private final String group;
	private final String jobName;
	private final String trigName;

	public AutoStartRunner(AutoStartDomain autoStartDomain, String token, String tenantId, String group, String jobName,
			String trigName) {
		this.autoStartDomain = autoStartDomain;
		this.token = token;
		this.tenantId = tenantId;
		this.group = group;
		this.jobName = jobName;
		this.trigName = trigName;
	}

	@Override
	public Exception call() {
		try {
			ContextBaseModelVo contextVo = new ContextBaseModelVo();
			contextVo.setTenantId(tenantId);
			contextVo.setAccessToken(token);
			// The context is set on the thread that runs call(), before the data source lookup and
			// the job run below.
			ContextUtil.setContextVo(contextVo);
			// 切换到租户的数据源
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(tenantId, TenantUtil.getProviderId());
			// A blank alias leaves the thread's current data source unchanged.
			if (StringUtil.isNotBlank(dsAlias)) {
				DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
				TenantContext.setTenantDsAlias(dsAlias);
			}
			autoStartDomain.internalExecute(group, jobName, trigName);
			return null;
		} catch (Exception e) {
			return e;
		}
	}
}
