/*
 * Read-side DAO contract: fetch by primary key, by a list of keys or all rows, and run named
 * statements with either free-form parameters or a QueryFilter.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * 查询 Dao：语句在命名空间 getNamespace() 下，get、query 为基础语句，其余为 sqlKey。
 */
public interface IQueryDao<PK extends Serializable, P extends PO<PK>> {

	String getNamespace();

	P get(PK id);

	List<P> findByIds(List<PK> ids);

	List<P> findAll();

	List<P> findByKey(String sqlKey, Object params);

	P getByKey(String sqlKey, Object params);

	Integer countByKey(String sqlKey, Object params);

	/**
	 * Runs the filter against the namespace's base query; queryByKey runs it against a named
	 * statement instead.
	 */
	List<P> queryByQueryFilter(QueryFilter queryFilter);

	List<P> queryByKey(String sqlKey, QueryFilter queryFilter);

	Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter);
}
