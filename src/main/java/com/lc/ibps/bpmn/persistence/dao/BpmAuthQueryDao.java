package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

import java.util.List;
import java.util.Map;

/**
 * 流程授权 查询Dao接口
 */
public interface BpmAuthQueryDao extends IQueryDao<String, BpmAuthPo> {

	/**
	 * 授予了该类型权限的（被授权者，流程定义Key）：列 OWNER_TYPE_、OWNER_ID_、DEF_KEY_
	 */
	List<Map<String, Object>> findOwnerDefKeys(String rightType);
}
