/*
 * Read-only lookup contract for BpmExecSeqPo records with String keys, adding finders by target
 * exec id, source exec id and source proc exec id, plus list forms for target and source ids.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import java.util.List;

/**
 * <pre> 
 * 描述：执行序列查询 Dao接口
 * </pre>
 */
public interface BpmExecSeqQueryDao extends IQueryDao<String, BpmExecSeqPo> {
	List<BpmExecSeqPo> findByTargetExecId(String targetExecId);
	
	List<BpmExecSeqPo> findByTargetExecIds(List<String> targetExecIds);
	
	List<BpmExecSeqPo> findBySrcExecId(String srcExecId);

	List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId);
	
	List<BpmExecSeqPo> findBySrcExecIds(List<String> execIds);
}
