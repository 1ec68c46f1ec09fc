/*
 * Write-side DAO contract for one persistent object type: create, update and delete by key, plus
 * updates and deletes run by statement key with free-form parameters.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

/**
 * 写 Dao：create、update、delete 为基础语句，其余为 sqlKey。
 */
public interface IDao<PK extends Serializable, P extends PO<PK>> {

	String getNamespace();

	void create(P po);

	void update(P po);

	void delete(PK id);

	int updateByKey(String sqlKey, Object params);

	int deleteByKey(String sqlKey, Object params);
}
