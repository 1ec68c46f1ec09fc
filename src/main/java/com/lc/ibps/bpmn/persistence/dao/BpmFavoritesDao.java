package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

/**
 * 常用流程 Dao接口
 */
public interface BpmFavoritesDao extends IDao<String, BpmFavoritesPo> {
}
