/*
 * Read-only DAO for signature settings, registered as a Spring repository over BpmSignaturePo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

import org.springframework.stereotype.Repository;

/**
 * 签署设置 查询Dao实现
 */
@Repository
public class BpmSignatureQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmSignaturePo> implements BpmSignatureQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Same namespace string as BpmSignatureDaoImpl.
		return BpmSignaturePo.class.getName();
	}
}
