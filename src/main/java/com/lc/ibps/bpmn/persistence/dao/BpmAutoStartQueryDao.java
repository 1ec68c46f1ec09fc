package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

/**
 * <pre>
 * 描述：流程自动启动配置 查询Dao接口
 * </pre>
 */
public interface BpmAutoStartQueryDao extends IQueryDao<String, BpmAutoStartPo> {
}
