/*
 * Maintains a process definition's form rights and stamps every row it saves, copies or imports
 * with a process definition key before writing it. Saving gathers global and per-node rights and
 * reads the key from the stored definition through BpmDefineRepository. Copying reads the old rows
 * and rewrites them under the new id and key, while import takes the key from the imported
 * definition. Removal either runs a keyed delete narrowed by node and rights type, or reconciles
 * against a node set through sync.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 表单权限 领域对象
 */
@Service
public class BpmFormRights extends BpmDefNodeDomain<BpmFormRightsPo> {

	private static final long serialVersionUID = 1L;

	private BpmFormRightsDao bpmFormRightsDao;
	private BpmFormRightsQueryDao bpmFormRightsQueryDao;
	private BpmDefineRepository bpmDefineRepository;

	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
	public void setBpmFormRightsDao(BpmFormRightsDao bpmFormRightsDao) {
		this.bpmFormRightsDao = bpmFormRightsDao;
	}

	@Autowired
	public void setBpmFormRightsQueryDao(BpmFormRightsQueryDao bpmFormRightsQueryDao) {
		this.bpmFormRightsQueryDao = bpmFormRightsQueryDao;
	}

	@Override
	public Class<BpmFormRightsPo> getPoClass() {
		return BpmFormRightsPo.class;
	}

	@Override
	protected IDao<String, BpmFormRightsPo> getInternalDao() {
		return bpmFormRightsDao;
	}

	@Override
	protected IQueryDao<String, BpmFormRightsPo> getInternalQueryDao() {
		return bpmFormRightsQueryDao;
	}

	/** 保存全局及各节点的表单权限 */
	public void saveFormRights(String defId, BpmDefineSetting setting) {
		List<BpmFormRightsPo> rows = collect(setting.getGlobal().getFormRights(), setting.getNodes(), BpmDefineNode::getFormRights);
		// getByDefId must return a stored definition for defId. Its defKey is copied onto every
		// row before replace, so rows saved here carry the definition's current key.
		String defKey = bpmDefineRepository.getByDefId(defId).getDefKey();
		rows.forEach(row -> row.setProcDefKey(defKey));
		replace(defId, rows);
	}

	/** 复制表单权限到新定义（新的定义Key） */
	public void copyFormRights(String oldDefId, String newDefKey, String newDefId, String oldDefKey) {
		// Rows are read from the old definition and re-keyed with newDefKey in place, then insert
		// writes them under newDefId.
		List<BpmFormRightsPo> rows = findByDefId(oldDefId);
		rows.forEach(row -> row.setProcDefKey(newDefKey));
		insert(newDefId, rows);
	}

	/** 删除定义的表单权限，节点ID、权限类型不为空时只删除该节点、该类型的 */
	public void removeFormRights(String defId, String nodeId, String rightsType) {
		// The deleteByDefId statement receives procDefId, nodeId and rightsType; a caller that
		// gives only defId passes the other two as null.
		getInternalDao().deleteByKey("deleteByDefId", b().a("procDefId", defId).a("nodeId", nodeId).a("rightsType", rightsType).p());
	}

	/** 定义的节点变化后：删除（或新版本不复制）已不存在节点的表单权限 */
	public void removeFormRights(String defId, String oldDefId, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		// sync is given defId, oldDefId and nodeIdSetAll.
		sync(defId, oldDefId, nodeIdSetAll);
	}

	/** 导入：写入导入定义带的表单权限 */
	public void importFormRights(BpmDefinePo bpmDef) {
		List<BpmFormRightsPo> rows = bpmDef.getFormRights();
		// Unlike saveFormRights, the key comes from bpmDef itself rather than from a repository
		// lookup.
		rows.forEach(row -> row.setProcDefKey(bpmDef.getDefKey()));
		insert(bpmDef.getDefId(), rows);
	}
}
