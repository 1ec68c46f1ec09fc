/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: the BO instance service.
 */
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * Business-object instance data.
 */
public interface IBoInstanceService {

	/**
	 * The stored data of the instance with this id of the BO with this code (version null: the latest);
	 * saveType is the mode the data was saved in (table, ...), the stand-in keeps all modes in one table.
	 * Fails when the BO or the instance does not exist.
	 */
	APIResult<DataObjectModel> getDataObject(String saveType, String id, String code, Integer version);

	/**
	 * A data object built from the given JSON data for the BO with this code and version (null: the latest);
	 * fails when the BO does not exist.
	 */
	APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo);

	/**
	 * Stores the given JSON data as the instance with this id of the BO with this code and version (null: the latest):
	 * saveMode "add" inserts it (fails when the id exists), any other mode (update, upd, default) replaces the stored
	 * data or inserts it when there is none; returns the id. Fails when the BO does not exist.
	 */
	APIResult<String> saveDataObject(String saveMode, String id, DataObjectVo dataObjectVo);
}
