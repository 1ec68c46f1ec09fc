package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

/**
 * <pre>
 * 描述：表单权限 查询Dao接口
 * </pre>
 */
public interface BpmFormRightsQueryDao extends IQueryDao<String, BpmFormRightsPo> {
}
