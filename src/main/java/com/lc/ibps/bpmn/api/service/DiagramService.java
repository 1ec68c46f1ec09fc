package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.def.BpmDefLayout;

/**
 * 流程图服务
 */
public interface DiagramService {

	/**
	 * 获取流程定义的流程图布局
	 * 
	 * @param defId 流程定义ID
	 * @return
	 */
	BpmDefLayout getLayoutByDefId(String defId);
}
