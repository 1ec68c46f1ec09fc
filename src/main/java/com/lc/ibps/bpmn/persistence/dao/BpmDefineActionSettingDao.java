package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

/**
 * 流程动作设置 Dao接口
 */
public interface BpmDefineActionSettingDao extends IDao<String, BpmDefineActionSettingPo> {}
