/*
 * Reads custom user range records through MyBatis; all of its queries come from
 * MyBatisQueryDaoImpl.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;

import org.springframework.stereotype.Repository;

/**
 * 自定义人员范围 查询Dao实现
 */
@Repository
public class BpmUserRangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmUserRangePo> implements BpmUserRangeQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmUserRangePo's fully qualified name, shared with the write-side DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmUserRangePo.class.getName();
	}
}
