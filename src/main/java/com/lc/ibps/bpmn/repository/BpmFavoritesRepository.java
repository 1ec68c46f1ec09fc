package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmFavorites;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import java.util.List;
import java.util.Map;

/**
 * 常用流程 仓储接口
 */
public interface BpmFavoritesRepository extends IRepository<String, BpmFavoritesPo, BpmFavorites> {

	/** 用户收藏的某流程定义 */
	BpmFavoritesPo getByDefIdCreateBy(String curUser, String defId);

	/** 用户最近收藏的流程 */
	BpmFavoritesPo getLastByCreateBy(String currentUserId);

	/** 同 getByDefIdCreateBy，参数 currentUserId、defId */
	BpmFavoritesPo getByDefIdCreateBy(Map<String, Object> params);

	/** 执行查询语句 sqlKey（结果只含ID），返回完整对象 */
	List<BpmFavoritesPo> findByKey(String sqlKey, Map<String, Object> params);
}
