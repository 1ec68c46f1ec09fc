package com.lc.ibps.bpmn.api.define;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

import java.util.List;

/**
 * 流程定义读取器：把流程定义解析为节点模型，按定义ID缓存
 */
public interface IBpmDefineReader {

	/**
	 * 获取流程定义的节点模型
	 * 
	 * @param defId 流程定义ID
	 * @return
	 */
	<T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId);

	/**
	 * 获取流程定义中的节点
	 * 
	 * @param defId 流程定义ID
	 * @param nodeId 节点ID
	 * @return
	 */
	IBpmNodeDefine getNode(String defId, String nodeId);

	/**
	 * 获取流程定义中某类型的所有节点
	 * 
	 * @param defId 流程定义ID
	 * @param nodeType
	 * @return
	 */
	List<IBpmNodeDefine> findNodeByType(String defId, NodeType nodeType);

	/**
	 * 清除流程定义的缓存
	 * 
	 * @param defId 流程定义ID
	 */
	void cleanCache(String defId);
}
