/*
 * Spring service for the custom user ranges that restrict a node's selectable executors, kept per
 * process definition. Saving, copying, removing, importing and syncing all delegate to the
 * BpmDefNodeDomain base class. Save collects getUserRanges from every designer node. The others
 * keep rows in line with definition versions and the nodes that still exist.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义人员范围（节点可选的执行人） 领域对象
 */
@Service
public class BpmUserRange extends BpmDefNodeDomain<BpmUserRangePo> {

	private static final long serialVersionUID = 1L;

	/**
	 * Write DAO given to the base class through getInternalDao.
	 */
	private BpmUserRangeDao bpmUserRangeDao;
	private BpmUserRangeQueryDao bpmUserRangeQueryDao;

	@Autowired
	public void setBpmUserRangeDao(BpmUserRangeDao bpmUserRangeDao) {
		this.bpmUserRangeDao = bpmUserRangeDao;
	}

	@Autowired
	public void setBpmUserRangeQueryDao(BpmUserRangeQueryDao bpmUserRangeQueryDao) {
		this.bpmUserRangeQueryDao = bpmUserRangeQueryDao;
	}

	@Override
	public Class<BpmUserRangePo> getPoClass() {
		return BpmUserRangePo.class;
	}

	@Override
	protected IDao<String, BpmUserRangePo> getInternalDao() {
		return bpmUserRangeDao;
	}

	@Override
	protected IQueryDao<String, BpmUserRangePo> getInternalQueryDao() {
		return bpmUserRangeQueryDao;
	}

	/** 保存各节点的自定义人员范围 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		// Each node's getUserRanges list is gathered by collect and handed to replace for this
		// definition ID.
		replace(defId, collect(null, nodes, BpmDefineNode::getUserRanges));
	}

	public void copyBpmUserRange(String oldDefId, String newDefId) {
		// Used when a new definition version is created from oldDefId.
		copy(oldDefId, newDefId);
	}

	public void removeBpmUserRange(String defId) {
		removeByDefId(defId);
	}

	/** 导入：写入导入定义带的自定义人员范围 */
	public void importBpmUserRange(BpmDefinePo bpmDef) {
		// Writes under the imported definition's own getDefId(), so that ID must already be set on
		// bpmDef when this runs.
		insert(bpmDef.getDefId(), bpmDef.getUserRanges());
	}

	/** 定义的节点变化后：删除（或新版本不复制）已不存在节点的自定义人员范围 */
	public void handleUserRange(String defId, String oldDefId, Set<String> nodeIdSet) {
		// Passes the node-ID set to sync together with both definition IDs.
		sync(defId, oldDefId, nodeIdSet);
	}
}
