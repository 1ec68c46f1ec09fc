/*
 * Spring service for the flows a node's action triggers, kept per process definition. The save,
 * copy, remove, import and sync methods all hand off to the BpmDefNodeDomain base class. Save
 * gathers each node's trigger flows from the designer nodes. The others keep the stored rows in
 * line with a definition's versions and its current node set.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 触发流程（节点动作触发其他流程） 领域对象
 */
@Service
public class BpmTrigerFlow extends BpmDefNodeDomain<BpmTrigerFlowPo> {

	private static final long serialVersionUID = 1L;

	/**
	 * Write DAO given to the base class through getInternalDao.
	 */
	private BpmTrigerFlowDao bpmTrigerFlowDao;
	private BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao;

	@Autowired
	public void setBpmTrigerFlowDao(BpmTrigerFlowDao bpmTrigerFlowDao) {
		this.bpmTrigerFlowDao = bpmTrigerFlowDao;
	}

	@Autowired
	public void setBpmTrigerFlowQueryDao(BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao) {
		this.bpmTrigerFlowQueryDao = bpmTrigerFlowQueryDao;
	}

	@Override
	public Class<BpmTrigerFlowPo> getPoClass() {
		return BpmTrigerFlowPo.class;
	}

	@Override
	protected IDao<String, BpmTrigerFlowPo> getInternalDao() {
		return bpmTrigerFlowDao;
	}

	@Override
	protected IQueryDao<String, BpmTrigerFlowPo> getInternalQueryDao() {
		return bpmTrigerFlowQueryDao;
	}

	/** 保存各节点的触发流程 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		// Each node's getTrigerFlows list is gathered by collect and handed to replace for this
		// definition ID.
		replace(defId, collect(null, nodes, BpmDefineNode::getTrigerFlows));
	}

	public void copyTrigerFlow(String oldDefId, String newDefId) {
		// Used when a new definition version is created from oldDefId.
		copy(oldDefId, newDefId);
	}

	public void removeBpmTrigerFlow(String defId) {
		removeByDefId(defId);
	}

	/** 导入：写入导入定义带的触发流程 */
	public void importTrigerFlow(BpmDefinePo bpmDef, String defId) {
		// The target defId is passed separately instead of using bpmDef.getDefId(), unlike the
		// user-range import, so the rows can be written under another definition ID than the
		// imported one.
		insert(defId, bpmDef.getTrigerFlows());
	}

	/** 定义的节点变化后：删除（或新版本不复制）已不存在节点的触发流程 */
	public void removeTrigerFlows(String defId, String oldDefId, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		// nodeIdSetAll is the node-ID set passed to sync, together with the new and old definition
		// IDs.
		sync(defId, oldDefId, nodeIdSetAll);
	}
}
