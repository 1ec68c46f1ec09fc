/*
 * Reads form-permission records for a process definition, optionally narrowed by node and rights
 * type, through BpmFormRightsQueryDao. The single and list lookups by definition, node and rights
 * type share one query key. The single lookup keeps only the returned id and reloads the record
 * through get, while the list lookup converts the raw rows with transferPoList. The remaining
 * finders pass a row query key and an id query key to the inherited findByKey.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmFormRights;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：表单权限 仓储接口实现类
 * </pre>
 */
@Repository
public class BpmFormRightsRepositoryImpl extends AbstractRepository<String, BpmFormRightsPo, BpmFormRights> implements BpmFormRightsRepository {
	private BpmFormRightsQueryDao bpmFormRightsQueryDao;

	@Autowired
	public void setBpmFormRightsQueryDao(BpmFormRightsQueryDao bpmFormRightsQueryDao) {
		this.bpmFormRightsQueryDao = bpmFormRightsQueryDao;
	}

	@Override
	public Class<BpmFormRightsPo> getPoClass() {
		return BpmFormRightsPo.class;
	}

	@Override
	protected IQueryDao<String, BpmFormRightsPo> getQueryDao() {
		return bpmFormRightsQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public BpmFormRightsPo getByDefIdAndNodeIdAndRightsType(String procDefId, String nodeId,String rightsType) {
		// Reuses the list query key; when nothing matches, null is returned without calling get.
		BpmFormRightsPo po = bpmFormRightsQueryDao.getByKey("findIdsByDefIdAndNodeId",b().a("procDefId",procDefId).a("nodeId",nodeId).a("rightsType",rightsType).p());
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		return get(po.getId());
	}

	@Override
	public List<BpmFormRightsPo> findByDefIdAndNodeIdAndRightsType(String procDefId, String nodeId,String rightsType) {
		Map<String, Object> params = b().a("procDefId",procDefId).a("nodeId",nodeId).a("rightsType",rightsType).p();
		List<BpmFormRightsPo> list = bpmFormRightsQueryDao.findByKey("findIdsByDefIdAndNodeId", params);
		// An empty or missing result becomes a new empty list, so this method hands back a list
		// instead of null.
		if(BeanUtils.isEmpty(list)){
			return new ArrayList<BpmFormRightsPo>();
		}
		return transferPoList(list, null, params);
	}

	@Override
	public List<BpmFormRightsPo> findByDefIdAndNodeId(String procDefId, String nodeId) {
		// Row key first, id key second; the params hold procDefId and nodeId only, so no
		// rights-type narrowing applies.
		return this.findByKey("findByDefIdAndNodeId", "findIdsByDefIdAndNodeId",b().a("procDefId", procDefId).a("nodeId", nodeId).p());
	}

	@Override
	public List<BpmFormRightsPo> findByDefId(String defId) {
		// The definition id is passed bare rather than inside a parameter map.
		return this.findByKey("findByDefId", "findIdsByDefId",defId);
	}
}
