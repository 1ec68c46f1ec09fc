/*
 * Manages the rows that tie an authorization to a process definition key and name, keeping the
 * name in step after a rename and replacing an authorization's rights for one key.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程授权的定义（授权对哪些流程定义授予哪些权限） 领域对象
 */
@Service
public class BpmAuthDef extends AbstractDomain<String, BpmAuthDefPo> {

	private static final long serialVersionUID = 1L;

	private BpmAuthDefDao bpmAuthDefDao;
	private BpmAuthDefQueryDao bpmAuthDefQueryDao;

	@Autowired
	public void setBpmAuthDefDao(BpmAuthDefDao bpmAuthDefDao) {
		this.bpmAuthDefDao = bpmAuthDefDao;
	}

	@Autowired
	public void setBpmAuthDefQueryDao(BpmAuthDefQueryDao bpmAuthDefQueryDao) {
		this.bpmAuthDefQueryDao = bpmAuthDefQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmAuthDefPo> getPoClass() {
		return BpmAuthDefPo.class;
	}

	@Override
	protected IDao<String, BpmAuthDefPo> getInternalDao() {
		return bpmAuthDefDao;
	}

	@Override
	protected IQueryDao<String, BpmAuthDefPo> getInternalQueryDao() {
		return bpmAuthDefQueryDao;
	}

	/** 流程改名后同步授权中的流程名称 */
	public void updateNameByDefKey(String defKey, String name) {
		// Every row with this definition key gets the new name.
		update("updateNameByDefKey", null, b().a("defKey", defKey).a("defName", name).p());
	}

	/** 以给出的权限替换授权对该流程定义的权限 */
	public void replace(String authId, String defKey, String defName, List<BpmAuthDefPo> authDefs) {
		// All rows for this authorization and key are deleted first, so an empty list leaves the
		// authorization with no rights on that definition.
		bpmAuthDefDao.deleteByKey("deleteByAuthIdAndDefKey", b().a("authId", authId).a("defKey", defKey).p());
		for (BpmAuthDefPo authDef : authDefs) {
			// The ID is cleared so each given row is written as a new row under this authorization
			// and key.
			authDef.setId(null);
			authDef.setAuthId(authId);
			authDef.setDefKey(defKey);
			authDef.setDefName(defName);
			create(authDef);
		}
	}
}
