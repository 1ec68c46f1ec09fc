/*
 * Holds the current tenant id and tenant data source alias in TransmittableThreadLocals. Child
 * threads and TTL-wrapped pool tasks therefore see the values of the thread that submitted them.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 当前线程的租户与租户数据源别名
 */
public class TenantContext {

	private static final TransmittableThreadLocal<String> TENANT_ID = new TransmittableThreadLocal<String>();
	private static final TransmittableThreadLocal<String> TENANT_DS_ALIAS = new TransmittableThreadLocal<String>();

	public static String getCurrentTenantId() {
		return TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	public static String getTenantDsAlias() {
		return TENANT_DS_ALIAS.get();
	}

	public static void setTenantDsAlias(String dsAlias) {
		TENANT_DS_ALIAS.set(dsAlias);
	}

	/**
	 * Removes both values, so a reused thread does not carry one tenant into the next task.
	 */
	public static void clear() {
		TENANT_ID.remove();
		TENANT_DS_ALIAS.remove();
	}
}
