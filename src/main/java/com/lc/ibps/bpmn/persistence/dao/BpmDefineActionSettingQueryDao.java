package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

/**
 * 流程动作设置 查询Dao接口
 */
public interface BpmDefineActionSettingQueryDao extends IQueryDao<String, BpmDefineActionSettingPo> {}
