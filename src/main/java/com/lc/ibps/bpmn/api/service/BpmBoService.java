package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程的业务数据服务
 */
public interface BpmBoService {

	/**
	 * 获取流程实例的业务数据对象
	 * 
	 * @param bpmProcInst 流程实例
	 * @return
	 */
	DataObjectModel getDataObjectModelByInst(IBpmProcInst bpmProcInst);

	/**
	 * 获取流程定义绑定业务对象的空数据对象
	 * 
	 * @param defId 流程定义ID
	 * @return
	 */
	DataObjectModel getDataObjectModelByDefId(String defId);
}
