/*
 * Write DAO for signature settings, registered as a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

import org.springframework.stereotype.Repository;

/**
 * 签署设置 Dao实现
 */
@Repository
public class BpmSignatureDaoImpl extends MyBatisDaoImpl<String, BpmSignaturePo> implements BpmSignatureDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Uses the BpmSignaturePo class name, the same as the query DAO.
		return BpmSignaturePo.class.getName();
	}
}
