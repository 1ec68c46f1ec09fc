/*
 * Saves, copies, removes and imports a process definition's signature settings through helpers
 * inherited from BpmDefNodeDomain, keyed by definition id. These rows come only from the global
 * configuration, so unlike the node-level settings, save needs no collect step.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureDao;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 签署设置 领域对象
 */
@Service
public class BpmSignature extends BpmDefNodeDomain<BpmSignaturePo> {

	private static final long serialVersionUID = 1L;

	private BpmSignatureDao bpmSignatureDao;
	private BpmSignatureQueryDao bpmSignatureQueryDao;

	@Autowired
	public void setBpmSignatureDao(BpmSignatureDao bpmSignatureDao) {
		this.bpmSignatureDao = bpmSignatureDao;
	}

	@Autowired
	public void setBpmSignatureQueryDao(BpmSignatureQueryDao bpmSignatureQueryDao) {
		this.bpmSignatureQueryDao = bpmSignatureQueryDao;
	}

	@Override
	public Class<BpmSignaturePo> getPoClass() {
		return BpmSignaturePo.class;
	}

	@Override
	protected IDao<String, BpmSignaturePo> getInternalDao() {
		return bpmSignatureDao;
	}

	@Override
	protected IQueryDao<String, BpmSignaturePo> getInternalQueryDao() {
		return bpmSignatureQueryDao;
	}

	/** 保存全局配置中的签署设置（节点ID为需签署的节点） */
	public void save(String defId, BpmDefineGlobal global) {
		// global must be non-null; its getSignatures() list goes to replace as it is.
		replace(defId, global.getSignatures());
	}

	public void copyBpmSignature(String oldDefId, String newDefId) {
		// Copying is keyed purely by the two definition ids.
		copy(oldDefId, newDefId);
	}

	public void removeBpmSignature(String defId) {
		removeByDefId(defId);
	}

	/** 导入：写入导入定义带的签署设置 */
	public void importBpmSignature(BpmDefinePo bpmDef) {
		// Import inserts the imported definition's own signature rows under its defId.
		insert(bpmDef.getDefId(), bpmDef.getSignatures());
	}
}
