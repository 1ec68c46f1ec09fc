/*
 * Query DAO for favorite processes, built on the MyBatis query base class; it defines no queries
 * of its own and reports the full BpmFavoritesPo class name as namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：常用流程 查询Dao实现
 * </pre>
 */
@Repository
public class BpmFavoritesQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFavoritesPo> implements BpmFavoritesQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmFavoritesPo.class.getName();
	}
}
