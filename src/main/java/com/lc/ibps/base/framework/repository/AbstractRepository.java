/*
 * Base repository that reads persistent objects through a subclass-supplied IQueryDao and can
 * enrich them with related data. Every read path goes through internal or internalList. These call
 * the getInternal and buildInternalList hooks unless the current thread has turned enrichment off
 * with setSkipInternal. Cache-related methods and parameters are accepted but do not change where
 * the data comes from.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.MapBuilder;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 仓库的基类。
 * <p>
 * 本服务不设二级缓存：每次读取都到数据库，缓存键（cacheKey、idSqlKey）只为与调用方的写法一致，
 * setSkipCache / setForUpdate 因而什么也不做；setSkipInternal 使 get 与列表查询不再装配关联数据（getInternal）。
 */
public abstract class AbstractRepository<PK extends Serializable, P extends PO<PK>, D> implements IRepository<PK, P, D> {

	/**
	 * The flag is per thread, so skipping enrichment affects only the calling thread. On pooled
	 * threads it stays set until removeSkipInternal is called.
	 */
	private final ThreadLocal<Boolean> skipInternal = new ThreadLocal<Boolean>();

	protected abstract IQueryDao<PK, P> getQueryDao();

	@Override
	public String getInternalCacheName() {
		return getPoClass().getName();
	}

	/**
	 * 仓库的类型名（与缓存键一起使用；本服务不设缓存）
	 */
	public String getInternalType() {
		return getPoClass().getSimpleName();
	}

	@Override
	public P get(PK id) {
		P po = getQueryDao().get(id);
		internal(po);
		return po;
	}

	/**
	 * 装配单个对象的关联数据
	 */
	protected void getInternal(P po) {
	}

	/**
	 * 装配列表的关联数据
	 */
	protected void buildInternalList(List<P> list) {
	}

	/**
	 * Null results pass through untouched, so a missing row never reaches getInternal.
	 */
	private void internal(P po) {
		if (po != null && !isSkipInternal()) {
			getInternal(po);
		}
	}

	protected List<P> internalList(List<P> list) {
		// Callers always get a list back: a null DAO result becomes an empty mutable list.
		if (list == null) {
			return new ArrayList<P>();
		}
		if (!isSkipInternal()) {
			for (P po : list) {
				internal(po);
			}
			// Runs after every element has been through getInternal, so list-level assembly can
			// see the data added for each object.
			buildInternalList(list);
		}
		return list;
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		return internalList(getQueryDao().findByIds(ids));
	}

	@Override
	public List<P> findAll() {
		return internalList(getQueryDao().findAll());
	}

	@Override
	public List<P> query(QueryFilter queryFilter) {
		return internalList(getQueryDao().queryByQueryFilter(queryFilter));
	}

	protected List<P> findByKey(String sqlKey, String idSqlKey, Object params) {
		return internalList(getQueryDao().findByKey(sqlKey, params));
	}

	protected List<P> findByKey(String sqlKey, String idSqlKey, String cacheKey, Object params) {
		return findByKey(sqlKey, idSqlKey, params);
	}

	protected List<P> queryByKey(String sqlKey, String idSqlKey, QueryFilter queryFilter) {
		return internalList(getQueryDao().queryByKey(sqlKey, queryFilter));
	}

	protected List<P> queryByKey(String sqlKey, String idSqlKey, String cacheKey, QueryFilter queryFilter) {
		return queryByKey(sqlKey, idSqlKey, queryFilter);
	}

	/**
	 * 由只含主键的对象列表（按 id 查询的语句的结果）取得完整对象
	 */
	protected List<P> transferPoList(List<P> idList, String cacheKey, Object params) {
		List<P> list = new ArrayList<P>();
		if (idList == null) {
			return list;
		}
		for (P po : idList) {
			// Each id triggers a separate get, so n ids cost n queries plus enrichment. Null
			// entries and ids with no row are dropped, and the rest keep their order.
			P full = po == null ? null : get(po.getId());
			if (full != null) {
				list.add(full);
			}
		}
		return list;
	}

	/**
	 * 缓存键：缓存名加键
	 */
	public String getPKString(String key) {
		// For a PO class com.example.Foo and key "7", this gives "com.example.Foo:7".
		return getInternalCacheName() + ":" + key;
	}

	@Override
	public void evict(String pk) {
		// 不设二级缓存，没有要清除的缓存项
	}

	protected MapBuilder b() {
		return new MapBuilder();
	}

	public boolean isSkipInternal() {
		return Boolean.TRUE.equals(skipInternal.get());
	}

	@Override
	public void setSkipInternal() {
		skipInternal.set(true);
	}

	@Override
	public void removeSkipInternal() {
		skipInternal.remove();
	}

	@Override
	public void setSkipCache() {
		// 不设二级缓存，没有要跳过的缓存
	}

	@Override
	public void removeSkipCache() {
		// 不设二级缓存，没有要跳过的缓存
	}

	@Override
	public void setForUpdate() {
		// 不设二级缓存，读取总是到数据库
	}

	@Override
	public void removeForUpdate() {
		// 不设二级缓存，读取总是到数据库
	}
}
