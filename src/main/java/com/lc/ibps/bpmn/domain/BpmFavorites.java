/*
 * Domain object for frequently used processes, with no logic of its own: create, update and query
 * all come from AbstractDomain, which works through the two DAOs this class returns.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 常用流程 领域对象
 */
@Service
public class BpmFavorites extends AbstractDomain<String, BpmFavoritesPo> {

	private static final long serialVersionUID = 1L;

	private BpmFavoritesDao bpmFavoritesDao;
	private BpmFavoritesQueryDao bpmFavoritesQueryDao;

	@Autowired
	public void setBpmFavoritesDao(BpmFavoritesDao bpmFavoritesDao) {
		this.bpmFavoritesDao = bpmFavoritesDao;
	}

	@Autowired
	public void setBpmFavoritesQueryDao(BpmFavoritesQueryDao bpmFavoritesQueryDao) {
		this.bpmFavoritesQueryDao = bpmFavoritesQueryDao;
	}

	/**
	 * Nothing needs setting up after injection, so the hook is left empty.
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmFavoritesPo> getPoClass() {
		return BpmFavoritesPo.class;
	}

	/**
	 * Both setters must have run before the inherited operations call these getters.
	 */
	@Override
	protected IDao<String, BpmFavoritesPo> getInternalDao() {
		return bpmFavoritesDao;
	}

	@Override
	protected IQueryDao<String, BpmFavoritesPo> getInternalQueryDao() {
		return bpmFavoritesQueryDao;
	}
}
