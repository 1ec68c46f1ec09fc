/*
 * Persists the per-node action (button) settings of a process definition. Every operation is
 * delegated to helpers inherited from BpmDefNodeDomain, keyed by definition id. The two DAO
 * getters give the base class the write and query DAOs it works through, so both setters must have
 * run before any public method is used. Saving gathers settings from nodes only, copying and
 * removal work from definition ids, import writes the rows carried by an imported definition, and
 * node changes are reconciled through sync.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程动作（按钮）设置 领域对象
 */
@Service
public class BpmDefineActionSetting extends BpmDefNodeDomain<BpmDefineActionSettingPo> {

	private static final long serialVersionUID = 1L;

	private BpmDefineActionSettingDao bpmDefineActionSettingDao;
	private BpmDefineActionSettingQueryDao bpmDefineActionSettingQueryDao;

	@Autowired
	public void setBpmDefineActionSettingDao(BpmDefineActionSettingDao bpmDefineActionSettingDao) {
		this.bpmDefineActionSettingDao = bpmDefineActionSettingDao;
	}

	@Autowired
	public void setBpmDefineActionSettingQueryDao(BpmDefineActionSettingQueryDao bpmDefineActionSettingQueryDao) {
		this.bpmDefineActionSettingQueryDao = bpmDefineActionSettingQueryDao;
	}

	@Override
	public Class<BpmDefineActionSettingPo> getPoClass() {
		return BpmDefineActionSettingPo.class;
	}

	@Override
	protected IDao<String, BpmDefineActionSettingPo> getInternalDao() {
		// Returned to the base class as the DAO its inherited write helpers use.
		return bpmDefineActionSettingDao;
	}

	@Override
	protected IQueryDao<String, BpmDefineActionSettingPo> getInternalQueryDao() {
		return bpmDefineActionSettingQueryDao;
	}

	/** 保存各节点的动作设置 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		// The first argument to collect is null because action settings have no global part, where
		// BpmFormFilter passes its global list; only each node's getActionSettings list is
		// gathered before replace runs for defId.
		replace(defId, collect(null, nodes, BpmDefineNode::getActionSettings));
	}

	public void copyBpmActionSetting(String oldDefId, String newDefId) {
		copy(oldDefId, newDefId);
	}

	public void removeBpmActionSetting(String defId) {
		removeByDefId(defId);
	}

	/** 导入：写入导入定义带的动作设置 */
	public void importBpmActionSetting(BpmDefinePo bpmDef) {
		// The rows come from the imported definition itself and are inserted under that
		// definition's own defId.
		insert(bpmDef.getDefId(), bpmDef.getActionSettings());
	}

	/** 定义的节点变化后：删除（或新版本不复制）已不存在节点的动作设置 */
	public void handleActionSetting(String defId, String oldDefId, Set<String> nodeIdSet) {
		// sync receives defId, oldDefId and nodeIdSet unchanged.
		sync(defId, oldDefId, nodeIdSet);
	}
}
