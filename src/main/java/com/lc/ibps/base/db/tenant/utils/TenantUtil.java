/*
 * Reads tenant settings from application properties and builds data source aliases for each
 * tenant.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 多租户工具：设置 ibps.tenant.enabled=true 时启用（默认不启用）
 */
public class TenantUtil {

	public static final String ENABLED_KEY = "ibps.tenant.enabled";
	public static final String PROVIDER_ID_KEY = "ibps.tenant.provider-id";

	/**
	 * 是否启用多租户
	 */
	public static boolean isTenantEnabled() {
		// With no application context, tenancy reports as disabled instead of reading the
		// property.
		if (AppUtil.getApplicationContext() == null) {
			return false;
		}
		return AppUtil.getProperty(ENABLED_KEY, Boolean.class, false);
	}

	/**
	 * 租户数据的提供方（设置 ibps.tenant.provider-id，默认为应用名）
	 */
	public static String getProviderId() {
		// Falls back to spring.application.name, and then to an empty string when neither property
		// is set.
		return AppUtil.getProperty(PROVIDER_ID_KEY, AppUtil.getProperty("spring.application.name", ""));
	}

	/**
	 * 租户数据源（schema）的命名
	 */
	public static class TenantSchemaUtil {

		/**
		 * 租户在提供方下的数据源别名：提供方_租户（租户为空时为 null）
		 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			if (StringUtil.isBlank(tenantId)) {
				return null;
			}
			// Provider "app" and tenant "t1" give "app_t1"; a blank provider gives just "t1".
			if (StringUtil.isBlank(providerId)) {
				return tenantId;
			}
			return StringUtil.build(providerId, "_", tenantId);
		}
	}
}
