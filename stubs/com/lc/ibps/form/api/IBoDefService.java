/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: the BO definition service.
 */
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * Business-object definitions.
 */
public interface IBoDefService {

	/**
	 * The latest version of the BO definition with this code; the data is null when there is none.
	 */
	APIResult<BoDefPo> getByCode(String code);

	/**
	 * The structure of the BO definition with this id as JSON: id, code, name, version, pk, fk and subBoDefs
	 * (each with code, pk, fk, subBoDefs); the data is null when there is none.
	 */
	APIResult<String> manage(String id);
}
