/*
 * Write DAO for a user's favorite processes, registered as a Spring repository over
 * BpmFavoritesPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import org.springframework.stereotype.Repository;

/**
 * 常用流程 Dao实现
 */
@Repository
public class BpmFavoritesDaoImpl extends MyBatisDaoImpl<String, BpmFavoritesPo> implements BpmFavoritesDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Namespace is the BpmFavoritesPo class name.
		return BpmFavoritesPo.class.getName();
	}
}
