/*
 * Manages authorization records and imports the rights carried by an imported process definition.
 * Each authorization is created when missing, and its rights for that definition are then replaced
 * through BpmAuthDef.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程授权（授予某人员或组对流程定义的权限） 领域对象
 */
@Service
public class BpmAuth extends AbstractDomain<String, BpmAuthPo> {

	private static final long serialVersionUID = 1L;

	private BpmAuthDao bpmAuthDao;
	private BpmAuthQueryDao bpmAuthQueryDao;
	private BpmAuthDef bpmAuthDef;

	@Autowired
	public void setBpmAuthDao(BpmAuthDao bpmAuthDao) {
		this.bpmAuthDao = bpmAuthDao;
	}

	@Autowired
	public void setBpmAuthQueryDao(BpmAuthQueryDao bpmAuthQueryDao) {
		this.bpmAuthQueryDao = bpmAuthQueryDao;
	}

	@Autowired
	public void setBpmAuthDef(BpmAuthDef bpmAuthDef) {
		this.bpmAuthDef = bpmAuthDef;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmAuthPo> getPoClass() {
		return BpmAuthPo.class;
	}

	@Override
	protected IDao<String, BpmAuthPo> getInternalDao() {
		return bpmAuthDao;
	}

	@Override
	protected IQueryDao<String, BpmAuthPo> getInternalQueryDao() {
		return bpmAuthQueryDao;
	}

	/** 导入流程定义带的授权：授权不存在时创建，再以导入的权限替换该授权对此流程的权限 */
	public void importRights(BpmDefinePo bpmDef) {
		for (BpmAuthPo auth : bpmDef.getAuths()) {
			// A blank ID or one not found means the authorization is created; an existing one is
			// reused as is.
			if (StringUtil.isBlank(auth.getId()) || bpmAuthQueryDao.get(auth.getId()) == null) {
				create(auth);
			}
			// replace reads the authorization ID after any create, and it only replaces rows for
			// this definition key, so the authorization's rights on other definitions are
			// untouched.
			bpmAuthDef.replace(auth.getId(), bpmDef.getDefKey(), bpmDef.getName(), auth.getAuthDefs());
		}
	}
}
