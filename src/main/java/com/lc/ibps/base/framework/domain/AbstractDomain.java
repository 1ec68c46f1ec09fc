/*
 * Writes persistence objects through the DAO from getInternalDao, filling in an id, timestamps,
 * creator and tenant before a create, and update time and updater before an update. save picks
 * create or update by looking the id up through getInternalFunctionGet, which reads from the query
 * DAO unless setFunctionGet installed another lookup. createBatch and removeByIdList loop over the
 * single-object steps, while the evict methods do nothing. Subclasses supply the DAOs and PO
 * class, and their init runs once through the @PostConstruct hook.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.core.util.MapBuilder;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领域对象的基类：通过 Dao 写入持久化对象。
 * <p>
 * 本服务不设二级缓存，evict 没有要清除的缓存项。
 */
public abstract class AbstractDomain<PK extends Serializable, P extends PO<PK>> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 批量创建时每批的条数
	 */
	protected static final int BATCH_COUNT = 500;

	/**
	 * Created per instance and named after the runtime subclass through getClass(); it is
	 * transient, so it is not serialized.
	 */
	protected final transient Logger LOGGER = LoggerFactory.getLogger(getClass());

	/**
	 * Transient, so after deserialization it is null and lookups fall back to the query DAO.
	 */
	private transient Function<PK, P> functionGet;

	@PostConstruct
	public void postConstruct() {
		init();
	}

	protected abstract void init();

	public abstract Class<P> getPoClass();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	public String getInternalCacheName() {
		return getPoClass().getName();
	}

	/**
	 * 按主键读取对象的函数，默认读数据库
	 */
	protected Function<PK, P> getInternalFunctionGet() {
		return functionGet != null ? functionGet : getInternalQueryDao()::get;
	}

	protected void setFunctionGet(Function<PK, P> functionGet) {
		this.functionGet = functionGet;
	}

	public void create(P po) {
		createInternal(po);
	}

	protected void createInternal(P po) {
		prepareCreate(po);
		getInternalDao().create(po);
	}

	@SuppressWarnings("unchecked")
	private void prepareCreate(P po) {
		// The empty-string check only matters when PK is a String; a caller-supplied id is kept.
		if (po.getId() == null || "".equals(po.getId())) {
			po.setId((PK) UniqueIdUtil.getId());
		}
		if (po instanceof AbstractPo) {
			AbstractPo<PK> apo = (AbstractPo<PK>) po;
			// One shared Date makes createTime equal updateTime when both are blank; values the
			// caller already set are left as they are.
			Date now = new Date();
			if (apo.getCreateTime() == null) {
				apo.setCreateTime(now);
			}
			if (apo.getUpdateTime() == null) {
				apo.setUpdateTime(now);
			}
			if (apo.getCreateBy() == null) {
				apo.setCreateBy(ContextUtil.getCurrentUserId());
			}
			if (apo.getTenantId() == null) {
				apo.setTenantId(TenantContext.getCurrentTenantId());
			}
		}
	}

	/**
	 * 更新对象
	 */
	public void update(P po) {
		updateInternal(po);
	}

	@SuppressWarnings("unchecked")
	protected void updateInternal(P po) {
		if (po instanceof AbstractPo) {
			AbstractPo<PK> apo = (AbstractPo<PK>) po;
			// The update time is overwritten on every update, but updateBy is filled only when it
			// is still null.
			apo.setUpdateTime(new Date());
			if (apo.getUpdateBy() == null) {
				apo.setUpdateBy(ContextUtil.getCurrentUserId());
			}
		}
		getInternalDao().update(po);
	}

	/**
	 * 没有主键或数据库里没有时创建，否则更新
	 */
	public void save(P po) {
		// The database lookup runs only when an id is present. For example, id "abc" with no
		// stored row goes to create, which keeps "abc" because prepareCreate generates an id only
		// when it is blank.
		if (po.getId() == null || "".equals(po.getId()) || getInternalFunctionGet().apply(po.getId()) == null) {
			create(po);
		} else {
			update(po);
		}
	}

	public void delete(PK id) {
		deleteInternal(id);
	}

	protected void deleteInternal(PK id) {
		getInternalDao().delete(id);
	}

	public void removeByIdList(List<PK> ids) {
		// A null or empty list is a no-op.
		if (ids != null && !ids.isEmpty()) {
			removeByIdListInternal(ids);
		}
	}

	protected void removeByIdListInternal(List<PK> ids) {
		for (PK id : ids) {
			deleteInternal(id);
		}
	}

	/**
	 * 执行 sqlKey 的更新语句；pks 为受影响的主键（单个或列表）
	 */
	protected int update(String sqlKey, Object pks, Object params) {
		return getInternalDao().updateByKey(sqlKey, params);
	}

	/**
	 * 对每个对象执行 sqlKey 的更新语句
	 */
	protected void updateBatchByKey(String sqlKey, List<P> list) {
		if (list == null) {
			return;
		}
		for (P po : list) {
			getInternalDao().updateByKey(sqlKey, po);
		}
	}

	public void createBatch(List<P> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		createBatch(BATCH_COUNT, list, list.size());
	}

	/**
	 * 分批创建：每个对象写入表中，最后调用 postCreateBatch
	 */
	protected void createBatch(int batchCount, List<P> list, int dataSize) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Each item goes through prepareCreate and its own DAO create, so a list of 1200 makes
		// 1200 create calls. postCreateBatch is reached only if none of them throws.
		for (P po : list) {
			prepareCreate(po);
			getInternalDao().create(po);
		}
		postCreateBatch(list);
	}

	/**
	 * 批量创建之后的处理
	 */
	protected void postCreateBatch(List<P> list) {
	}

	public void evict(String pk) {
		// 不设二级缓存，没有要清除的缓存项
	}

	public void evictByKeyPrefix(String prefix) {
		// 不设二级缓存，没有要清除的缓存项
	}

	/**
	 * Returns a fresh MapBuilder on each call.
	 */
	protected MapBuilder b() {
		return new MapBuilder();
	}
}
