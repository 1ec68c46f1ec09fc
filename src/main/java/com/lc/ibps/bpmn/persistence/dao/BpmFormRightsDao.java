package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

/**
 * 表单权限 Dao接口
 */
public interface BpmFormRightsDao extends IDao<String, BpmFormRightsPo> {
}
