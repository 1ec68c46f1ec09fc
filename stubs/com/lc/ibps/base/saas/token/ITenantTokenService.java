/*
 * Stand-in for the IBPS SaaS tenant token service (com.lc.ibps.base.saas.token, part of the platform's tenant
 * server, not served here). Tenancy is off in this service (ibps.tenant.enabled), so the stand-in only hands out
 * tokens per tenant.
 */
package com.lc.ibps.base.saas.token;

/**
 * Access tokens for acting within a tenant (used when background work re-runs a user's action).
 */
public interface ITenantTokenService {

	/**
	 * An access token for acting within this tenant; for no tenant (blank id), the current caller's token.
	 */
	String getToken(String tenantId);
}
