/*
 * Persists process instance history records through MyBatis with the inherited create, update and
 * delete.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例历史 Dao实现
 * </pre>
 */
@Repository
public class BpmInstHisDaoImpl extends MyBatisDaoImpl<String, BpmInstHisPo> implements BpmInstHisDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmInstHisPo's fully qualified name, which is separate from the live
	 * instance DAO's namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmInstHisPo.class.getName();
	}
}
