/*
 * Saves, deletes and imports a process definition's form filters, delegating each to helpers
 * inherited from BpmDefNodeDomain and keyed by definition id. Unlike action settings, saving
 * gathers a global list as well as each node's list, so a single replace covers both levels.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表单过滤 领域对象
 */
@Service
public class BpmFormFilter extends BpmDefNodeDomain<BpmFormFilterPo> {

	private static final long serialVersionUID = 1L;

	private BpmFormFilterDao bpmFormFilterDao;
	private BpmFormFilterQueryDao bpmFormFilterQueryDao;

	@Autowired
	public void setBpmFormFilterDao(BpmFormFilterDao bpmFormFilterDao) {
		this.bpmFormFilterDao = bpmFormFilterDao;
	}

	@Autowired
	public void setBpmFormFilterQueryDao(BpmFormFilterQueryDao bpmFormFilterQueryDao) {
		this.bpmFormFilterQueryDao = bpmFormFilterQueryDao;
	}

	@Override
	public Class<BpmFormFilterPo> getPoClass() {
		return BpmFormFilterPo.class;
	}

	@Override
	protected IDao<String, BpmFormFilterPo> getInternalDao() {
		return bpmFormFilterDao;
	}

	@Override
	protected IQueryDao<String, BpmFormFilterPo> getInternalQueryDao() {
		return bpmFormFilterQueryDao;
	}

	/** 保存全局及各节点的表单过滤 */
	public void save(String defId, BpmDefineSetting setting) {
		// setting.getGlobal() must be non-null. Its form filters go in as the global part,
		// BpmDefineNode::getFormFilters picks each node's part, and replace then runs for defId.
		replace(defId, collect(setting.getGlobal().getFormFilters(), setting.getNodes(), BpmDefineNode::getFormFilters));
	}

	public void deleteByDefId(String defId) {
		// A thin wrapper over the inherited removeByDefId.
		removeByDefId(defId);
	}

	/** 导入：写入导入定义带的表单过滤 */
	public void importFilters(BpmDefinePo bpmDef) {
		// The rows come from the imported definition itself and are inserted under its own defId.
		insert(bpmDef.getDefId(), bpmDef.getFormFilters());
	}
}
