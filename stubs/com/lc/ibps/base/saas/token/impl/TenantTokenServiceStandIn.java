/*
 * Stand-in for the IBPS SaaS tenant token service (com.lc.ibps.base.saas.token, part of the platform's tenant
 * server, not served here): tenancy is off in this service, so it keeps one token per tenant in memory,
 * issued on first request.
 */
package com.lc.ibps.base.saas.token.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Hands out one access token per tenant.
 */
@Service
public class TenantTokenServiceStandIn implements ITenantTokenService {

	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	@Override
	public String getToken(String tenantId) {
		if (StringUtil.isBlank(tenantId)) {
			return ContextUtil.getCurrentAccessToken();
		}
		return tokens.computeIfAbsent(tenantId, k -> UUID.randomUUID().toString().replace("-", ""));
	}
}
