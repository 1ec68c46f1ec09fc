/*
 * Implements the read side of IQueryDao over MyBatis statements in the subclass namespace.
 * Filter-based queries end in selectPage, which reads the filter's page and parameter map; with a
 * page, PageHelper wraps the select so only that page is fetched and a total is counted, and rows
 * and counts are returned as a PageList.
 */
package com.lc.ibps.base.db.ddd.dao;

import com.github.pagehelper.PageHelper;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * MyBatis 查询 Dao：分页查询以 LIMIT 取一页，并统计总数。
 */
public abstract class MyBatisQueryDaoImpl<PK extends Serializable, P extends PO<PK>> extends MyBatisBaseDao implements IQueryDao<PK, P> {

	private static final long serialVersionUID = 1L;

	@Override
	public P get(PK id) {
		return id == null ? null : sqlSessionTemplate.selectOne(stmt("get"), id);
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<P>();
		}
		List<P> list = new ArrayList<P>();
		// Runs one get per id and drops ids with no row, so order follows the input and the result
		// can be shorter.
		for (PK id : ids) {
			P po = get(id);
			if (po != null) {
				list.add(po);
			}
		}
		return list;
	}

	@Override
	public List<P> findAll() {
		return sqlSessionTemplate.selectList(stmt("query"), b().p());
	}

	@Override
	public List<P> findByKey(String sqlKey, Object params) {
		return sqlSessionTemplate.selectList(stmt(sqlKey), params);
	}

	@Override
	public P getByKey(String sqlKey, Object params) {
		List<P> list = findByKey(sqlKey, params);
		// Loads every matching row and keeps the first rather than failing on several.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Integer countByKey(String sqlKey, Object params) {
		Number count = sqlSessionTemplate.selectOne(stmt(sqlKey), params);
		// A null count, such as from a statement returning no row, becomes 0.
		return count == null ? 0 : count.intValue();
	}

	@Override
	public List<P> queryByQueryFilter(QueryFilter queryFilter) {
		return queryByKey("query", queryFilter);
	}

	@Override
	public List<P> queryByKey(String sqlKey, QueryFilter queryFilter) {
		return selectPage(sqlKey, queryFilter);
	}

	@Override
	public Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter) {
		return countByKey(sqlKey, queryFilter.getParams());
	}

	/**
	 * 执行查询语句，有分页时只取该页，结果为带总数的 PageList
	 */
	protected <T> List<T> selectPage(String sqlKey, QueryFilter queryFilter) {
		Page page = queryFilter.getPage();
		if (page == null) {
			return sqlSessionTemplate.selectList(stmt(sqlKey), queryFilter.getParams());
		}
		// startPage applies to the next select on this thread, so the select runs inside
		// doSelectPage; e.g. page 3 of size 20 skips 40 rows.
		com.github.pagehelper.Page<T> rows = PageHelper.startPage(page.getPageNo(), page.getPageSize())
				.doSelectPage(() -> sqlSessionTemplate.selectList(stmt(sqlKey), queryFilter.getParams()));
		// The long total is narrowed to int.
		return new PageList<T>(rows, page.getPageNo(), page.getPageSize(), (int) rows.getTotal());
	}

	/**
	 * 执行返回其他类型的查询语句
	 */
	protected <T> List<T> selectList(String sqlKey, Object params) {
		return sqlSessionTemplate.selectList(stmt(sqlKey), params);
	}
}
