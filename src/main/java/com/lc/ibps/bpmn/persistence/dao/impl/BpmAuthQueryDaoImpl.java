/*
 * Query DAO for process authorizations that adds one lookup. That lookup lists the definition keys
 * an owner holds for a given right type.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 流程授权 查询Dao实现
 */
@Repository
public class BpmAuthQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAuthPo> implements BpmAuthQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmAuthPo.class.getName();
	}

	@Override
	public List<Map<String, Object>> findOwnerDefKeys(String rightType) {
		// Passes rightType as the sole parameter to the findOwnerDefKeys statement. Each row comes
		// back as a column-to-value map rather than an entity.
		return selectList("findOwnerDefKeys", rightType);
	}
}
