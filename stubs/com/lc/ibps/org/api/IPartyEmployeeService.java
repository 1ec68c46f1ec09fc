/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: the employee service.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.Map;

/**
 * Employees: the person data of the users (name, mobile, email, messaging accounts).
 */
public interface IPartyEmployeeService {

	/**
	 * For each user (by id, or by account with key "account"), keyed by user id, the base data under the keys of
	 * EmployeeVar: id, account, name, mobile, email, wcAccount.
	 */
	APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo);

	/**
	 * As {@link #transfer(IdKeyVo)}, plus the extended attributes (ddAccount).
	 */
	APIResult<Map<String, Map<String, String>>> transferWithAttr(IdKeyVo idKeyVo);
}
