package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmFormRights;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

import java.util.List;

/**
 * 表单权限 仓储接口（节点ID为空即全局权限）
 */
public interface BpmFormRightsRepository extends IRepository<String, BpmFormRightsPo, BpmFormRights> {

	/** 定义、节点的某类型权限（第一条） */
	BpmFormRightsPo getByDefIdAndNodeIdAndRightsType(String procDefId, String nodeId, String rightsType);

	/** 定义、节点的权限，权限类型为空时不限类型 */
	List<BpmFormRightsPo> findByDefIdAndNodeIdAndRightsType(String procDefId, String nodeId, String rightsType);

	/** 定义、节点的全部权限 */
	List<BpmFormRightsPo> findByDefIdAndNodeId(String procDefId, String nodeId);

	/** 定义的全部权限 */
	List<BpmFormRightsPo> findByDefId(String defId);
}
