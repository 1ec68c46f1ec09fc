/*
 * Implements the write side of IDao by running the create, update and delete statements in the
 * subclass namespace, plus arbitrary update or delete keys that return affected-row counts.
 */
package com.lc.ibps.base.db.ddd.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

/**
 * MyBatis 写 Dao
 */
public abstract class MyBatisDaoImpl<PK extends Serializable, P extends PO<PK>> extends MyBatisBaseDao implements IDao<PK, P> {

	private static final long serialVersionUID = 1L;

	@Override
	public void create(P po) {
		sqlSessionTemplate.insert(stmt("create"), po);
	}

	@Override
	public void update(P po) {
		sqlSessionTemplate.update(stmt("update"), po);
	}

	@Override
	public void delete(PK id) {
		// Passes the bare id as the statement parameter, so the mapped delete must accept a single
		// value.
		sqlSessionTemplate.delete(stmt("delete"), id);
	}

	@Override
	public int updateByKey(String sqlKey, Object params) {
		return sqlSessionTemplate.update(stmt(sqlKey), params);
	}

	@Override
	public int deleteByKey(String sqlKey, Object params) {
		return sqlSessionTemplate.delete(stmt(sqlKey), params);
	}
}
