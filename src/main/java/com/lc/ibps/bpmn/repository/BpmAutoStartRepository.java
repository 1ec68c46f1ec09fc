package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAutoStart;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

import java.util.List;

/**
 * 流程自动启动配置 仓库接口
 */
public interface BpmAutoStartRepository extends IRepository<String, BpmAutoStartPo, BpmAutoStart> {

	/**
	 * 流程定义的自动启动配置
	 */
	List<BpmAutoStartPo> findByDefId(String defId);

	/**
	 * 绑定到该定时计划（分组、计划名称、触发器）的自动启动配置
	 */
	List<BpmAutoStartPo> filterByQuartzParams(String group, String jobName, String trigName);
}
