/*
 * Write DAO for process definitions under the BpmDefinePo namespace that also removes a
 * definition's engine-side byte-array resources, deployment and engine definition. Each removal
 * calls deleteByKey with a statement key equal to its method name and the definition ID as the
 * only argument; this class does not sequence the three, so callers choose the order.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程定义 Dao实现
 * </pre>
 */
@Repository
public class BpmDefineDaoImpl extends MyBatisDaoImpl<String, BpmDefinePo> implements BpmDefineDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmDefinePo.class.getName();
	}

	@Override
	public void delActByteArrayByDefId(String defId) {
		deleteByKey("delActByteArrayByDefId", b().a("defId", defId).p());
	}

	@Override
	public void delActDeployByDefId(String defId) {
		deleteByKey("delActDeployByDefId", b().a("defId", defId).p());
	}

	@Override
	public void delActDefByDefId(String defId) {
		deleteByKey("delActDefByDefId", b().a("defId", defId).p());
	}
}
