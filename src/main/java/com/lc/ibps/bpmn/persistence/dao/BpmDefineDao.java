package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * <pre>
 * 描述：流程定义 Dao接口
 * </pre>
 */
public interface BpmDefineDao extends IDao<String, BpmDefinePo> {

	/**
	 * 删除定义在引擎中的部署资源
	 */
	void delActByteArrayByDefId(String defId);

	/**
	 * 删除定义在引擎中的部署
	 */
	void delActDeployByDefId(String defId);

	/**
	 * 删除定义在引擎中的流程定义
	 */
	void delActDefByDefId(String defId);
}
