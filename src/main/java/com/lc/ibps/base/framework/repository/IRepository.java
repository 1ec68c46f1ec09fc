/*
 * Read contract for a repository of persistent objects keyed by PK. It also covers eviction and
 * paired set/remove switches for skipping the cache, skipping internal assembly and reading for
 * update.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * 仓库：读取持久化对象（D 为对应的领域对象）
 */
public interface IRepository<PK extends Serializable, P extends PO<PK>, D> {

	Class<P> getPoClass();

	String getInternalCacheName();

	P get(PK id);

	List<P> findByIds(List<PK> ids);

	List<P> findAll();

	List<P> query(QueryFilter queryFilter);

	void evict(String pk);

	void setSkipCache();

	void removeSkipCache();

	void setSkipInternal();

	void removeSkipInternal();

	void setForUpdate();

	void removeForUpdate();
}
