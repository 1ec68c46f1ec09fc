/*
 * Looks up a user's favorite process records by running a lookup query through
 * BpmFavoritesQueryDao, then reloading the full record through the inherited get using the id that
 * query returned. Both single-result lookups return null when the query finds nothing. The
 * map-based overload converts its two entries to strings before delegating. The DAO must be
 * injected through its setter before any query method runs.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmFavorites;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import com.lc.ibps.bpmn.repository.BpmFavoritesRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：常用流程 仓储接口实现类
 * </pre>
 */
@Repository
public class BpmFavoritesRepositoryImpl extends AbstractRepository<String, BpmFavoritesPo, BpmFavorites> implements BpmFavoritesRepository {
	private BpmFavoritesQueryDao bpmFavoritesQueryDao;

	@Autowired
	public void setBpmFavoritesQueryDao(BpmFavoritesQueryDao bpmFavoritesQueryDao) {
		this.bpmFavoritesQueryDao = bpmFavoritesQueryDao;
	}

	@Override
	public Class<BpmFavoritesPo> getPoClass() {
		return BpmFavoritesPo.class;
	}

	@Override
	protected IQueryDao<String, BpmFavoritesPo> getQueryDao() {
		return bpmFavoritesQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the form-rights repository, so both report one shared name.
		return "ibps.bpm.def";
	}

	@Override
	public BpmFavoritesPo getByDefIdCreateBy(String curUser, String defId) {
		// Only the id of the lookup row is used; the full record comes from get, and an empty
		// lookup result yields null instead.
		BpmFavoritesPo bpmFavoritesPo = bpmFavoritesQueryDao.getByKey("getIdByDefIdCreateBy", b().a("currentUserId", curUser).a("defId", defId).p());
		if (BeanUtils.isEmpty(bpmFavoritesPo)) {
			return null;
		}
		return get(bpmFavoritesPo.getId());
	}

	@Override
	public BpmFavoritesPo getLastByCreateBy(String currentUserId) {
		BpmFavoritesPo bpmFavoritesPo = bpmFavoritesQueryDao.getByKey("getIdLastByCreateBy", currentUserId);
		if (BeanUtils.isEmpty(bpmFavoritesPo)) {
			return null;
		}
		return get(bpmFavoritesPo.getId());
	}

	@Override
	public BpmFavoritesPo getByDefIdCreateBy(Map<String,Object> params) {
		// String.valueOf turns a missing or null entry into the text "null", which is then passed
		// on as the user or definition id.
		return this.getByDefIdCreateBy(String.valueOf(params.get("currentUserId")),String.valueOf(params.get("defId")));
	}

	@Override
	public List<BpmFavoritesPo> findByKey(String sqlKey, Map<String, Object> params) {
		// The raw rows go to transferPoList with a null second argument together with the same
		// params.
		List<BpmFavoritesPo> idList = bpmFavoritesQueryDao.findByKey(sqlKey, params);
		return transferPoList(idList, null, params);
	}
}
