package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAuth;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

import java.util.Map;

/**
 * 流程授权 仓储接口
 */
public interface BpmAuthRepository extends IRepository<String, BpmAuthPo, BpmAuth> {

	/**
	 * 用户（本人或所在组）被授予某类型权限的流程定义
	 *
	 * @param userId 用户ID
	 * @param rightType 权限类型：start、instance、task ...
	 * @param needRightMap 是否返回 authRightMap
	 * @param quoted 流程定义Key是否加单引号（'a','b'）
	 * @return authIds：流程定义Key的逗号分隔串（无则为空串）；authRightMap：流程定义Key -> 该类型的权限
	 */
	Map<String, Object> getActRightByUserId(String userId, String rightType, boolean needRightMap, boolean quoted);
}
