/*
 * Manages a process definition's auto-start settings: saving replaces them, and they can also be
 * copied to a new definition, imported with a definition or removed. Every write goes through the
 * private create, which stamps the definition ID and key on each row and clears its ID.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程自动启动配置 领域对象
 */
@Service
public class BpmAutoStart extends AbstractDomain<String, BpmAutoStartPo> {

	private static final long serialVersionUID = 1L;

	private BpmAutoStartDao bpmAutoStartDao;
	private BpmAutoStartQueryDao bpmAutoStartQueryDao;
	private BpmAutoStartRepository bpmAutoStartRepository;
	private BpmDefineRepository bpmDefineRepository;

	@Autowired
	public void setBpmAutoStartDao(BpmAutoStartDao bpmAutoStartDao) {
		this.bpmAutoStartDao = bpmAutoStartDao;
	}

	@Autowired
	public void setBpmAutoStartQueryDao(BpmAutoStartQueryDao bpmAutoStartQueryDao) {
		this.bpmAutoStartQueryDao = bpmAutoStartQueryDao;
	}

	@Autowired
	public void setBpmAutoStartRepository(BpmAutoStartRepository bpmAutoStartRepository) {
		this.bpmAutoStartRepository = bpmAutoStartRepository;
	}

	@Autowired
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmAutoStartPo> getPoClass() {
		return BpmAutoStartPo.class;
	}

	@Override
	protected IDao<String, BpmAutoStartPo> getInternalDao() {
		return bpmAutoStartDao;
	}

	@Override
	protected IQueryDao<String, BpmAutoStartPo> getInternalQueryDao() {
		return bpmAutoStartQueryDao;
	}

	/**
	 * 保存流程定义的自动启动配置（替换原有配置）
	 */
	public void save(String defId, BpmDefineGlobal global) {
		// Old rows are removed first, so an empty auto-start list in the settings leaves the
		// definition with none.
		removeAutoStart(defId);
		create(defId, bpmDefineRepository.getByDefId(defId).getDefKey(), global.getAutoStarts());
	}

	/**
	 * 复制自动启动配置到新流程定义
	 */
	public void copyAutoStart(String oldDefId, String newDefId) {
		// The old definition's rows are loaded and inserted again under the new definition's ID
		// and key.
		create(newDefId, bpmDefineRepository.get(newDefId).getDefKey(), bpmAutoStartRepository.findByDefId(oldDefId));
	}

	/**
	 * 导入流程定义所带的自动启动配置（流程定义已设好新的定义ID）
	 */
	public void importBpmAutoStart(BpmDefinePo bpmDef) {
		// The definition must already carry its new ID, because rows are stamped with it as given.
		create(bpmDef.getDefId(), bpmDef.getDefKey(), bpmDef.getAutoStarts());
	}

	/**
	 * 删除流程定义的自动启动配置
	 */
	public void removeAutoStart(String defId) {
		bpmAutoStartDao.deleteByKey("removeByDefId", defId);
	}

	private void create(String defId, String defKey, List<BpmAutoStartPo> list) {
		// A null or empty list writes nothing.
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmAutoStartPo po : list) {
			// Clearing the ID makes each row insert as new; the caller's objects are changed in
			// place.
			po.setId(null);
			po.setProcDefId(defId);
			po.setProcDefKey(defKey);
			create(po);
		}
	}
}
