/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: the form definition service.
 */
package com.lc.ibps.form.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * Form definitions.
 */
public interface IFormDefService {

	/**
	 * The main version of the form with this key, with the BO it is bound to when withBo; the data is null when
	 * there is none.
	 */
	APIResult<FormDefPo> getMainByFormKey(String formKey, boolean withBo);
}
