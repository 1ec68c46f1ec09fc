package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

/**
 * <pre>
 * 描述：流程实例 Dao接口
 * </pre>
 */
public interface BpmInstDao extends IDao<String, BpmInstPo> {

	/**
	 * 把实例写入历史表
	 */
	void createHistory(BpmInstPo po);
}
