/*
 * Stores and navigates node execution records, each linked to the records it came from through
 * separate sequence rows that hold a target id, a source-execution id and a
 * source-process-execution id. The construct methods build new, unsaved records with one sequence
 * row each. When the parent was rejected, they choose the source-process id by walking back
 * through earlier records. Lookup methods load records through the query DAO and then attach
 * source, source-process and, on request, target records by batch-reading sequence rows. The
 * findBehand methods walk forward through child records recursively, collecting node, task or
 * execution ids, and the sign methods use the task-sign repository to gather executions from one
 * sign batch.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 *
 * <pre>
 * 描述：流程执行实例bpm_exec的repository实现类
 * </pre>
 *
 */
@Repository
public class BpmExecRepositoryImpl extends AbstractRepository<String, BpmExecPo, BpmExec>  implements BpmExecRepository {
	/**
	 * Used only for debug traces at the start of the findBehand walks.
	 */
	private static final Logger	logger=LoggerFactory.getLogger(BpmExecRepositoryImpl.class);

	/**
	 * Reads bpm_exec rows, and is also the DAO handed to the base repository, so inherited get and
	 * query calls go through it.
	 */
	private BpmExecQueryDao bpmExecQueryDao ;
	/**
	 * Reads the sequence rows that link a target execution to its source execution and its source
	 * process execution.
	 */
	private BpmExecSeqQueryDao bpmExecSeqQueryDao ;
	/**
	 * Used only by the sign lookups, to find the task-sign rows that share a batch.
	 */
	private BpmTaskSignRepository bpmTaskSignRepository;

	@Autowired
	public void setBpmExecQueryDao(BpmExecQueryDao bpmExecQueryDao) {
		this.bpmExecQueryDao = bpmExecQueryDao;
	}

	@Autowired
	public void setBpmExecSeqQueryDao(BpmExecSeqQueryDao bpmExecSeqQueryDao) {
		this.bpmExecSeqQueryDao = bpmExecSeqQueryDao;
	}

	@Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository = bpmTaskSignRepository;
	}

	public Class<BpmExecPo> getPoClass() {
		return BpmExecPo.class;
	}

	/**
	 * Supplies the base repository's query DAO, which getPrevExec(execId) also uses directly for
	 * its filter queries.
	 */
	protected IQueryDao<String, BpmExecPo> getQueryDao()
	{
		return bpmExecQueryDao;
	}

	/**
	 * Fills a loaded record's source lists. For each sequence row targeting it, the source
	 * execution and source process execution are fetched one by one and appended in row order, so
	 * two rows give two entries in each list. Empty input, or a record with no rows, is left
	 * unchanged.
	 */
	@Override
	public void getInternal(BpmExecPo po) {
		if(BeanUtils.isEmpty(po)){
			return ;
		}
		List<BpmExecSeqPo> seqList = bpmExecSeqQueryDao.findByTargetExecId(po.getId());
		if(BeanUtils.isEmpty(seqList)){
			return ;
		}

		BpmExecPo tmpExec = null ;
		for (BpmExecSeqPo seq : seqList) {
			tmpExec = bpmExecQueryDao.get(seq.getSrcExecId());
			po.addSrcExec(tmpExec);
			tmpExec = bpmExecQueryDao.get(seq.getSrcProcExecId());
			po.addSrcProcExec(tmpExec);
		}
	}

	/**
	 * Resolves who handled an execution, as employee identities. When the multi-task flag is 0, it
	 * gathers executors from every completed record at the same instance and node; otherwise it
	 * uses the record's own executor. An unknown execId yields an empty list.
	 */
	@Override
	public List<BpmIdentity> findBpmIdentityById(String execId) {
		BpmExecPo executor = bpmExecQueryDao.get(execId);
		if(BeanUtils.isNotEmpty(executor)){
			List<BpmIdentity> identitys  = new ArrayList<BpmIdentity>();
			if(executor.getIsMulitiTask().shortValue() == 0){
				List<BpmExecPo> executors = bpmExecQueryDao.findByInstNodeStatus(executor.getProcInstId(), executor.getNodeId(), BpmExecPo.EXEC_STATUS_COMPLETE);
				String assigneeId = "" ;
				for (BpmExecPo exec : executors) {
					assigneeId = exec.getExerId() ;
					if( StringValidator.isZeroEmpty(assigneeId) ) {	continue ;	}
					DefaultBpmIdentity bpmIdentity = new DefaultBpmIdentity(assigneeId, "", BpmIdentityUtil.TYPE_EMPLOYEE);
					// Removing before adding keeps one entry per identity when DefaultBpmIdentity
					// equality matches, and moves a repeated handler to the end; for example,
					// handlers A, B, A give [B, A].
					identitys.remove(bpmIdentity);
					identitys.add(bpmIdentity);
				}
				return identitys ;
			}

			// Reached only when the flag is not 0. An empty executor with a flag other than 1
			// returns the empty mutable list here. With flag 1, an empty executor falls through to
			// the next check, which returns the immutable empty list instead.
			if( StringValidator.isZeroEmpty(executor.getExerId()) && executor.getIsMulitiTask().shortValue() != 1
				){ return identitys ; }

			String assigneeId = executor.getExerId() ;
			if( StringValidator.isZeroEmpty(assigneeId) ) {	return Collections.emptyList() ;	}
			DefaultBpmIdentity bpmIdentity = new DefaultBpmIdentity(assigneeId, "", BpmIdentityUtil.TYPE_EMPLOYEE);
			identitys.remove(bpmIdentity);
			identitys.add(bpmIdentity);
			return identitys ;
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the DAO rows as they come, without the source lists that findByInstNodeStatus of
	 * this class attaches.
	 */
	@Override
	public List<BpmExecPo> findBpmIdentityByIdNodeId(String instId, String nodeId) {
		return bpmExecQueryDao.findByInstNodeStatus(instId, nodeId, null);
	}

	/**
	 * Builds an unsaved execution for a new task, with one sequence row linking it to parentExec.
	 * Interpose is 1 only when the action command registered for the instance is a TaskFinishCmd
	 * marked as interposing. Status, node type and executor are not set here, unlike
	 * constructByAutoNodeInner.
	 */
	@Override
	public BpmExecPo construct(IBpmTask bpmTask, BpmExecPo parentExec, String superProcInstId) {
		Short interpose = 0 ;
		ActionCmd actionCmd = BpmnContextUtil.getActionCmd(bpmTask.getProcInstId());
		if(actionCmd instanceof TaskFinishCmd && ((TaskFinishCmd)actionCmd).isInterpose()){
			interpose = 1 ;
		}

		BpmExecPo exec = new BpmExecPo() ;
		exec.setId(UniqueIdUtil.getId()) ;
		exec.setProcDefId(bpmTask.getProcDefId());
		exec.setNodeId(bpmTask.getNodeId()) ;
		exec.setNodeName(bpmTask.getName()) ;
		exec.setStartTime(new Date()) ;
		exec.setTaskId(bpmTask.getId()) ;
		exec.setProcInstId(bpmTask.getProcInstId()) ;

		exec.setInterpose(interpose) ;

		// An empty super instance id is stored as "0"; otherwise the record carries the id of the
		// instance it is a sub-process of.
		if(StringUtil.isEmpty(superProcInstId)){
			exec.setParentProcInstId("0");
		}else{
			exec.setParentProcInstId(superProcInstId); // 子流程实例ID
		}

		BpmExecSeqPo execSeq = new BpmExecSeqPo() ;
		// With no parent, both ids in the sequence row are "0".
		if(parentExec == null){
			execSeq.setSrcExecId("0");
			execSeq.setSrcProcExecId("0");
		}else{
			execSeq.setSrcExecId(parentExec.getId());

			List<BpmExecPo> srcProcExecList = parentExec.getSrcProcExecList() ;

			// When the parent ended in any of the four reject statuses, the parent is only the
			// source execution. The source process is found by getSrcProcExecId, starting from the
			// parent's first source-process record and keyed on this task's node. In every other
			// case, the parent is both source and source process.
			if(BpmExecPo.EXEC_STATUS_REJECT.intValue() == parentExec.getExecStatus().intValue()
					||BpmExecPo.EXEC_STATUS_REJECT_PREVIOUS.intValue() == parentExec.getExecStatus().intValue()
					||BpmExecPo.EXEC_STATUS_REJECT_STARTER.intValue() == parentExec.getExecStatus().intValue()
					||BpmExecPo.EXEC_STATUS_REJECT_BY.intValue() == parentExec.getExecStatus().intValue()){ // 退回

				if(BeanUtils.isEmpty(srcProcExecList)){
					execSeq.setSrcProcExecId("0");
				}else{
					BpmExecPo tmpExecPo = srcProcExecList.get(0) ;
					String srcProcExecId = getSrcProcExecId(tmpExecPo.getId(), bpmTask.getNodeId());
					execSeq.setSrcProcExecId(srcProcExecId);
				}
			}else{
				execSeq.setSrcProcExecId(parentExec.getId());
			}
		}

		exec.addExecSeq(execSeq);
		return exec;
	}

	/**
	 * Takes the definition id and instance id from the instance record.
	 */
	@Override
	public BpmExecPo constructByAutoNode(IBpmNodeDefine gatewayNode, BpmInstPo pinst, BpmExecPo parentExec,
			String superProcInstId) {
		return constructByAutoNodeInner(gatewayNode, pinst.getProcDefId(), pinst.getId(), parentExec, superProcInstId);
	}

	/**
	 * Takes the definition id and instance id from the task.
	 */
	@Override
	public BpmExecPo constructByAutoNode(IBpmNodeDefine gatewayNode, IBpmTask bpmTask, BpmExecPo parentExec,
			String superProcInstId) {
		return constructByAutoNodeInner(gatewayNode, bpmTask.getProcDefId(), bpmTask.getProcInstId(), parentExec, superProcInstId);
	}

	@Override
	public BpmExecPo constructByAutoNode(IBpmNodeDefine gatewayNode, String procDefId,String procInstId,  BpmExecPo parentExec,
			String superProcInstId) {
		return constructByAutoNodeInner(gatewayNode, procDefId, procInstId,parentExec, superProcInstId);
	}


	/**
	 * Builds an already finished execution for an automatic node such as a gateway: multi-task
	 * flag 0, task and executor "0", interpose 0, status complete, and start and end both set to
	 * now. Parent linking follows construct, with the reject walk keyed on the gateway's node id.
	 */
	private BpmExecPo constructByAutoNodeInner(IBpmNodeDefine gatewayNode, String procDefId,String instId, BpmExecPo parentExec,
			String superProcInstId) {


		BpmExecPo exec = new BpmExecPo() ;
		exec.setId(UniqueIdUtil.getId()) ;
		exec.setProcDefId(procDefId);
		exec.setNodeId(gatewayNode.getNodeId()) ;
		exec.setNodeName(gatewayNode.getName()) ;
		exec.setIsMulitiTask((short)0);
		// Stores the type's string form; findTargetExec compares this value against the gateway
		// NodeType keys to decide whether to look past a record.
		exec.setNodeType(gatewayNode.getType().toString());
		exec.setTaskId("0") ;
		exec.setExerId("0");
		exec.setProcInstId(instId) ;

		exec.setInterpose(Short.valueOf("0")) ;

		exec.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		exec.setStartTime(new Date()) ;
		exec.setEndTime(new Date()) ;

		if(StringUtil.isEmpty(superProcInstId)){
			exec.setParentProcInstId("0");
		}else{
			exec.setParentProcInstId(superProcInstId); // 子流程实例ID
		}


		BpmExecSeqPo execSeq = new BpmExecSeqPo() ;
		if(parentExec == null){
			execSeq.setSrcExecId("0");
			execSeq.setSrcProcExecId("0");
		}else{
			execSeq.setSrcExecId(parentExec.getId());   //节点执行id的初始

			List<BpmExecPo> srcProcExecList = parentExec.getSrcProcExecList() ;  //得到该节点执行实例的父节点级别列表

			if(BpmExecPo.EXEC_STATUS_REJECT.intValue() == parentExec.getExecStatus().intValue()
					||BpmExecPo.EXEC_STATUS_REJECT_PREVIOUS.intValue() == parentExec.getExecStatus().intValue()
					||BpmExecPo.EXEC_STATUS_REJECT_STARTER.intValue() == parentExec.getExecStatus().intValue()
					||BpmExecPo.EXEC_STATUS_REJECT_BY.intValue() == parentExec.getExecStatus().intValue()){ // 退回

				if(BeanUtils.isEmpty(srcProcExecList)){
					execSeq.setSrcProcExecId("0");
				}else{
					BpmExecPo tmpExecPo = srcProcExecList.get(0) ;
					String srcProcExecId = getSrcProcExecId(tmpExecPo.getId(), gatewayNode.getNodeId());
					execSeq.setSrcProcExecId(srcProcExecId);
				}
			}else{
				execSeq.setSrcProcExecId(parentExec.getId());
			}
		}

		exec.addExecSeq(execSeq);
		return exec;
	}

	/**
	 * Walks back along first source-process links until it reaches a completed record at nodeId,
	 * and returns that record's own first source-process id. For example, starting at A (node M)
	 * whose first source-process entry is B (completed, node N), a search for N returns the id of
	 * B's first source-process entry. Empty arguments, a missing record or an empty list give "0".
	 */
	private String getSrcProcExecId (String currProcParentId,String nodeId){
		if(StringUtil.isEmpty(currProcParentId) || StringUtil.isEmpty(nodeId)){
			return "0";
		}
		BpmExecPo procParentExec = this.get(currProcParentId);
		if(null!=procParentExec){
			List<BpmExecPo> srcProcExecList = procParentExec.getSrcProcExecList();
			if(BeanUtils.isNotEmpty(srcProcExecList)){
				BpmExecPo tmpExecPo = srcProcExecList.get(0) ;
				// A record that is not complete, or sits at another node, is skipped by recursing
				// from its first source-process entry; a chain with no matching record ends in
				// "0".
				if(BpmExecPo.EXEC_STATUS_COMPLETE.intValue() != procParentExec.getExecStatus().intValue() || !nodeId.equals(procParentExec.getNodeId())){
					return getSrcProcExecId(tmpExecPo.getId(), nodeId);
				}
				return tmpExecPo.getId();
			}
		}
		return "0";
	}

	/**
	 * Collects the node ids reached from nodeId. For each execution at that node, it records the
	 * node, then recurses into the node of every child execution, found by findByPId, that is not
	 * yet listed. The shared list is both the result and the visited set, so a flow that returns
	 * to an earlier node does not loop.
	 */
	@Override
	public List<String> findBehandNodeIds(List<String> nodeIds, String procInstId, String nodeId, boolean includeSelf) {

		if(null==nodeIds){
			if(logger.isDebugEnabled()){
				logger.debug("findBehandNodeIds ==> nodeIds is null.");
			}
			nodeIds = new ArrayList<String>();
		}
		// A node already listed returns at once, which ends recursion when the execution graph has
		// cycles.
		if(nodeIds.contains(nodeId)){ return nodeIds; }

		if(logger.isDebugEnabled()){
			logger.debug("findBehandNodeIds ==> procInstId={}, nodeId={}, includeSelf={}, nodeIds={}.",procInstId, nodeId, includeSelf, Arrays.toString(nodeIds.toArray()));
		}

		// With no execution at the node, Collections.emptyList() is returned rather than nodeIds.
		// The recursive calls ignore the return value, so only a top-level caller sees this.
		List<BpmExecPo> parentExecList = findByInstNodeStatus(procInstId, nodeId, null);
		if(BeanUtils.isEmpty(parentExecList)){
			return Collections.emptyList() ;
		}

		List<BpmExecPo> tmpExecList = null ;

		String tmpNodeId = null ;
		for (BpmExecPo execPo : parentExecList) {
			tmpNodeId = execPo.getNodeId() ;
			if(!nodeIds.contains(tmpNodeId)){ nodeIds.add(tmpNodeId) ; }

			tmpExecList = findByPId(execPo.getId());
			if(BeanUtils.isEmpty(tmpExecList)){	continue ; }

			for (BpmExecPo execPo_ : tmpExecList) {
				if(nodeIds.contains(execPo_.getNodeId())){	continue;	}
				findBehandNodeIds(nodeIds, procInstId, execPo_.getNodeId(), true);
			}
		}
		return nodeIds;
	}

	/**
	 * The same forward walk, collecting task ids. There is no early return on entry, and a child
	 * is skipped only when its task id is already collected, so a node can be walked again through
	 * a new task id.
	 */
	@Override
	public List<String> findBehandTaskIds( List<String> taskIds, String procInstId, String nodeId, boolean includeSelf) {

		if(null==taskIds){
			if(logger.isDebugEnabled()){
				logger.debug("findBehandTaskIds ==> taskIds is null.");
			}
			taskIds = new ArrayList<String>();
		}

		if(logger.isDebugEnabled()){
			logger.debug("findBehandTaskIds ==> procInstId={}, nodeId={}, includeSelf={}, taskIds={}.",procInstId, nodeId, includeSelf, Arrays.toString(taskIds.toArray()));
		}

		List<BpmExecPo> parentExecList = findByInstNodeStatus(procInstId, nodeId, null);
		if(BeanUtils.isEmpty(parentExecList)){
			return Collections.emptyList() ;
		}

		List<BpmExecPo> tmpExecList = null ;

		String tmpTaskId = null ;
		for (BpmExecPo execPo : parentExecList) {
			tmpTaskId = execPo.getTaskId();
			if(!taskIds.contains(tmpTaskId)){ taskIds.add(tmpTaskId);}

			tmpExecList = findByPId(execPo.getId());
			if(BeanUtils.isEmpty(tmpExecList)){	continue ; }

			for (BpmExecPo execPo_ : tmpExecList) {
				if(taskIds.contains(execPo_.getTaskId())){	continue;	}

				findBehandTaskIds(taskIds, procInstId, execPo_.getNodeId(), true);
			}
		}

		return taskIds;
	}

	/**
	 * Starts the execution-id walk with a fresh list.
	 */
	@Override
	public List<String> findBehandExecIds(String procInstId, String nodeId, boolean includeSelf) {
		return findBehandExecIds(new ArrayList<String>(), procInstId, nodeId, includeSelf);
	}

	/**
	 * execIds 为已找到的执行ID，已找到的执行不再递归（撤回、驳回后节点成环）
	 */
	private List<String> findBehandExecIds(List<String> execIds, String procInstId, String nodeId, boolean includeSelf) {
		// Every execution at the node is added, and the walk goes on from each child's node that
		// is not yet collected. Recursing by node re-reads all executions at that node, including
		// siblings of the child.
		List<BpmExecPo> parentExecList = findByInstNodeStatus(procInstId, nodeId, null);
		if(BeanUtils.isEmpty(parentExecList)){
			return Collections.emptyList() ;
		}

		List<BpmExecPo> tmpExecList = null ;

		String tmpExecId = null ;
		for (BpmExecPo execPo : parentExecList) {
			tmpExecId = execPo.getId();
			if(!execIds.contains(tmpExecId)){ execIds.add(tmpExecId);}

			tmpExecList = findByPId(tmpExecId);
			if(BeanUtils.isEmpty(tmpExecList)){	continue ; }

			for (BpmExecPo execPo_ : tmpExecList) {
				if(execIds.contains(execPo_.getId())){	continue;	}
				findBehandExecIds(execIds, procInstId, execPo_.getNodeId(), true);
			}
		}
		return execIds;
	}

	/**
	 * Walks forward by task rather than by node. The execution for taskId contributes its node,
	 * then each child's task is resolved the same way and its node ids are appended. Nothing is
	 * de-duplicated, so a node reached through two children appears twice.
	 */
	@Override
	public List<String> findBehandNodeIds( String taskId, boolean includeSelf) {
		BpmExecPo parentExec = getByTaskId(taskId);

		if(BeanUtils.isEmpty(parentExec)){	return Collections.emptyList();  }

		List<String> nodeIds  = new ArrayList<String>() , tmpNodeIds = null;
		String tmpNodeId = parentExec.getNodeId();
		nodeIds.add(tmpNodeId);

		List<BpmExecPo> tmpExecList = findByPId(parentExec.getId());
		if(BeanUtils.isEmpty(tmpExecList)){	return nodeIds;  }

		for (BpmExecPo execPo_ : tmpExecList) {
			tmpNodeIds = findBehandNodeIds(execPo_.getTaskId(), true);
			if(BeanUtils.isEmpty(tmpNodeIds)){	continue;	}

			nodeIds.addAll(tmpNodeIds);
		}


		return nodeIds;
	}

	/**
	 * The task-based walk, collecting task ids; the given task's own id comes first, followed by
	 * each child's result in DAO order.
	 */
	@Override
	public List<String> findBehandTaskIds( String taskId, boolean includeSelf) {

		BpmExecPo parentExec = getByTaskId(taskId);

		if(BeanUtils.isEmpty(parentExec)){
			return Collections.emptyList() ;
		}

		List<String> taskIds  = new ArrayList<String>() , tmpTaskIds = null;
		String tmpTaskId = parentExec.getTaskId();
		taskIds.add(tmpTaskId);

		List<BpmExecPo> tmpExecList = findByPId(parentExec.getId());
		if(BeanUtils.isEmpty(tmpExecList)){	return taskIds;  }

		for (BpmExecPo execPo_ : tmpExecList) {

			tmpTaskIds = findBehandTaskIds(execPo_.getTaskId(), true);

			if(BeanUtils.isEmpty(tmpTaskIds)){	continue;	}

			taskIds.addAll(tmpTaskIds);
		}

		return taskIds;
	}

	/**
	 * The task-based walk, collecting execution ids; recursion goes through each child's task id,
	 * not its execution id.
	 */
	@Override
	public List<String> findBehandExecIds( String taskId, boolean includeSelf) {
		BpmExecPo parentExec = getByTaskId(taskId);
		if(BeanUtils.isEmpty(parentExec)){	return Collections.emptyList();  }

		List<String> execIds  = new ArrayList<String>() , tmpExecIds = null;
		String tmpExecId = parentExec.getId();
		execIds.add(tmpExecId);

		List<BpmExecPo> tmpExecList = findByPId(tmpExecId);
		if(BeanUtils.isEmpty(tmpExecList)){	return execIds;  }


		for (BpmExecPo execPo_ : tmpExecList) {
			tmpExecIds = findBehandExecIds(execPo_.getTaskId(), true);
			if(BeanUtils.isEmpty(tmpExecIds)){	continue;	}

			execIds.addAll(tmpExecIds);
		}

		return execIds;
	}

	/**
	 * Loads executions for the given ids through the named statement keys with a sort argument,
	 * then attaches their source lists. The single-id overload below skips that step and passes no
	 * sort.
	 */
	@Override
	public List<BpmExecPo> findBehandExecs(List<String> execIds, String sort) {
		List<BpmExecPo> result =  findByKey("findBehandExecs", "findBehandExecsIds", "findBehandExecsCache", b().a("execIds", execIds).a("sort", sort).p());
		extractedBpmExecPoList(result,false);
		return result;
	}

	@Override
	public List<BpmExecPo> findBehandExecs(String execId) {
		return findByKey("findBehandExecs", "findBehandExecsIds", "findBehandExecsCache", b().a("execIds", Lists.newArrayList(execId)).p());
	}

	@Override
	public BpmExecPo getInit(String instId) {
		return bpmExecQueryDao.getInit(instId);
	}

	@Override
	public BpmExecPo getByTaskId(String taskId){
		return getByTaskId(taskId,null);
	}

	/**
	 * Loads by task id and optional status, then fills the source lists the same way getInternal
	 * does. Returns null when nothing matches.
	 */
	@Override
	public BpmExecPo getByTaskId(String taskId,Short status){
		BpmExecPo po = bpmExecQueryDao.getByTaskId(taskId,status);
		if(BeanUtils.isEmpty(po)){
			return null ;
		}
		List<BpmExecSeqPo> seqList = bpmExecSeqQueryDao.findByTargetExecId(po.getId());
		if(BeanUtils.isEmpty(seqList)){
			return po ;
		}

		BpmExecPo tmpExec = null ;
		for (BpmExecSeqPo seq : seqList) {
			tmpExec = bpmExecQueryDao.get(seq.getSrcExecId());
			po.addSrcExec(tmpExec);
			tmpExec = bpmExecQueryDao.get(seq.getSrcProcExecId());
			po.addSrcProcExec(tmpExec);
		}

		return po;
	}

	/**
	 * Uses the first execution at the node, which findByInstNodeStatus has already filled, and
	 * returns its first source execution, or null.
	 */
	@Override
	public BpmExecPo getPrevExec(String instId, String nodeId, Short status) {
		BpmExecPo curExec = getFirstByInstNodeStatus(instId, nodeId, status);
		if(BeanUtils.isEmpty(curExec)){ return null;}

		List<BpmExecPo> srcExecList = curExec.getSrcExecList();
		if(BeanUtils.isEmpty(srcExecList)){
			return null;
		}
		return srcExecList.get(0) ;  // 上一节点执行实例
	}
	/**
	 * Returns the last entry of the source-process list, whereas the task-based overload returns
	 * the first.
	 */
	@Override
	public BpmExecPo getPrevProcExec(String instId, String nodeId, Short status) {
		BpmExecPo curExec = getFirstByInstNodeStatus(instId, nodeId, status);
		if(BeanUtils.isEmpty(curExec)){ return null;}

		List<BpmExecPo> srcExecList = curExec.getSrcProcExecList();
		if(BeanUtils.isEmpty(srcExecList)){
			return null;
		}
		return srcExecList.get(srcExecList.size() -1 ) ;  // 流程父实例执行

	}

	/**
	 * Narrows to the execution whose task is taskId among those at the node. It returns null when
	 * the task is absent or has no source process, and taskId must be non-null because equals is
	 * called on it.
	 */
	@Override
	public BpmExecPo getPrevProcExec(String instId,String taskId, String nodeId, Short status) {
		List<BpmExecPo> rs = bpmExecQueryDao.findByInstNodeStatus(instId, nodeId, status);

		if(BeanUtils.isEmpty(rs)){ return null;	}
		extractedBpmExecPoList(rs,false);
		for (BpmExecPo po : rs) {
			if(taskId.equals(po.getTaskId())){
				List<BpmExecPo> srcExecList = po.getSrcProcExecList();
				if(BeanUtils.isEmpty(srcExecList)){
					return null;
				}
				return srcExecList.get(srcExecList.size() -1) ;  // 流程父实例执行
			}
		}

		return null;
	}



	/**
	 * Loads the executions at destinationNode with both source and target lists, then searches
	 * forward from them with findTargetExec.
	 */
	@Override
	public BpmExecPo getByInstNodeStatus(String instId, String destinationNode,
			Short status, String taskId) {
		List<BpmExecPo> rs = bpmExecQueryDao.findByInstNodeStatus(instId, destinationNode, status);
		if(BeanUtils.isEmpty(rs)){ return null;	}
		extractedBpmExecPoList(rs,true);
		return findTargetExec(taskId, rs);
	}

	/**
	 * Returns the first non-null result over the candidates, in DAO order.
	 */
	private BpmExecPo findTargetExec(String taskId, List<BpmExecPo> rs) {
		for (BpmExecPo po : rs) {
			BpmExecPo rtnExec = findTargetExec(taskId, po);
			if(Objects.nonNull(rtnExec)) {
				return rtnExec;
			}
		}
		return null;
	}

	/**
	 * Picks the execution that follows po. When nothing in its target list qualifies, it falls
	 * back to po itself, so the list overload does not move past a candidate for lack of a match.
	 */
	private BpmExecPo findTargetExec(String taskId, BpmExecPo po) {
		List<BpmExecPo> targetExecList = po.getTargetExecList();
		for (BpmExecPo targetExec : targetExecList) {
			// 后续节点是网关节点时，递归查找网关之后的执行实例
			if(StringUtil.isBlank(taskId) || !Objects.equals(taskId, targetExec.getTaskId())) {

				// With a blank taskId, any target qualifies: a gateway is looked through to the
				// executions after it, and otherwise the target itself is returned. With a taskId,
				// plain targets whose task differs are skipped.
				if(NodeType.EXCLUSIVEGATEWAY.getKey().equals(targetExec.getNodeType()) ||
						NodeType.PARALLELGATEWAY.getKey().equals(targetExec.getNodeType()) ||
						NodeType.INCLUSIVEGATEWAY.getKey().equals(targetExec.getNodeType()) ) {
					// Gateway records come without their own target lists, so these are fetched
					// before recursing. The recursion passes a null taskId, so the first execution
					// past the gateway is accepted.
					extractedBpmExecPoListForTarget(targetExec);
					BpmExecPo rtnExec = findTargetExec(null, targetExec.getTargetExecList());
					if(Objects.nonNull(rtnExec)) {
						return rtnExec;
					}
				}
				if(StringUtil.isBlank(taskId)){
					return targetExec;
				}
				continue;
			}
			// This target's task matches taskId; if it is a gateway, the search continues past it,
			// and otherwise it is the result.
			if(NodeType.EXCLUSIVEGATEWAY.getKey().equals(targetExec.getNodeType()) ||
					NodeType.PARALLELGATEWAY.getKey().equals(targetExec.getNodeType()) ||
					NodeType.INCLUSIVEGATEWAY.getKey().equals(targetExec.getNodeType()) ) {
				extractedBpmExecPoListForTarget(targetExec);
				BpmExecPo rtnExec = findTargetExec(null, targetExec.getTargetExecList());
				if(Objects.nonNull(rtnExec)) {
					return rtnExec;
				}
			}
			return targetExec;
		}
		return po;
	}

	/**
	 * The first row of findByInstNodeStatus in DAO order, with source lists attached.
	 */
	@Override
	public BpmExecPo getFirstByInstNodeStatus(String procInstId, String nodeId,
			Short status) {

		List<BpmExecPo> rs = findByInstNodeStatus(procInstId, nodeId, status);
		if(BeanUtils.isEmpty(rs)){ return null;	}

		return rs.get(0);
	}

	/**
	 * Returns null, not an empty list, when nothing matches, so callers test the result with
	 * BeanUtils.isEmpty.
	 */
	@Override
	public List<BpmExecPo> findByInstNodeStatus(String procInstId, String nodeId,
			Short status) {
		List<BpmExecPo> rs = bpmExecQueryDao.findByInstNodeStatus(procInstId, nodeId, status);
		if(BeanUtils.isEmpty(rs)){ return null;	}

		extractedBpmExecPoList(rs,false);

		return rs;
	}

	/**
	 * Attaches related records to every record in rs with batch reads instead of per-record gets.
	 * One read fetches sequence rows by target ids, one fetches every referenced source, and the
	 * rows are then matched to records in memory. With target true, a second pass reads rows by
	 * source ids and attaches each row's target record.
	 */
	private void extractedBpmExecPoList(List<BpmExecPo> rs,boolean target) {
		// 提取前置节点实例和父流程实例
		List<String> execIds = new ArrayList<String>();
		for (BpmExecPo po : rs) {
			execIds.add(po.getId());
		}

		List<BpmExecSeqPo> seqList = bpmExecSeqQueryDao.findByTargetExecIds(execIds);

		if(BeanUtils.isNotEmpty(seqList)){


			// The LinkedHashSet drops ids shared by several rows, for example two rows with the
			// same source process, so each source is requested once.
			Set<String> execSrcIds = new LinkedHashSet<>();
			for (BpmExecSeqPo seq : seqList) {
				execSrcIds.add(seq.getSrcExecId());
				execSrcIds.add(seq.getSrcProcExecId());
			}

			List<BpmExecPo> execSrcs = bpmExecQueryDao.findByIds(new ArrayList<>(execSrcIds));

			Map<String,BpmExecPo> execSrcMap = getExec(execSrcs);

			// Each record receives one source and one source-process entry per sequence row that
			// targets it. An id missing from the batch result yields a null map lookup, which is
			// passed to the add methods as is.
			for (BpmExecPo po : rs) {
				for (BpmExecSeqPo seq : seqList) {
					String targetExecId = seq.getTargetExecId();
					if(po.getId().equals(targetExecId)){
						po.addSrcExec(execSrcMap.get(seq.getSrcExecId()));
						po.addSrcProcExec(execSrcMap.get(seq.getSrcProcExecId()));
					}
				}
			}
		}
		if(target){
			List<BpmExecSeqPo> targetSeqList = bpmExecSeqQueryDao.findBySrcExecIds(execIds);
			if(BeanUtils.isNotEmpty(targetSeqList)){
				Set<String> execTargetIds = new LinkedHashSet<>();
				for (BpmExecSeqPo seq : targetSeqList) {
					execTargetIds.add(seq.getTargetExecId());
				}

				List<BpmExecPo> execTargets = bpmExecQueryDao.findByIds(new ArrayList<>(execTargetIds));

				Map<String,BpmExecPo> execTargetMap = getExec(execTargets);

				for (BpmExecPo po : rs) {
					for (BpmExecSeqPo seq : targetSeqList) {
						String srcExecId = seq.getSrcExecId();
						if(po.getId().equals(srcExecId)){
							po.addTargetExec(execTargetMap.get(seq.getTargetExecId()));
						}
					}
				}
			}
		}
	}

	/**
	 * Single-record form of the target pass, used for gateway executions met during
	 * findTargetExec.
	 */
	private void extractedBpmExecPoListForTarget(BpmExecPo bpmExecPo) {
			List<String> execIds = new ArrayList<String>();
			execIds.add(bpmExecPo.getId());
			List<BpmExecSeqPo> targetSeqList = bpmExecSeqQueryDao.findBySrcExecIds(execIds);
			if(BeanUtils.isNotEmpty(targetSeqList)){
				Set<String> execTargetIds = new LinkedHashSet<>();
				for (BpmExecSeqPo seq : targetSeqList) {
					execTargetIds.add(seq.getTargetExecId());
				}

				List<BpmExecPo> execTargets = bpmExecQueryDao.findByIds(new ArrayList<>(execTargetIds));

				Map<String,BpmExecPo> execTargetMap = getExec(execTargets);

					for (BpmExecSeqPo seq : targetSeqList) {
						String srcExecId = seq.getSrcExecId();
						if(bpmExecPo.getId().equals(srcExecId)){
							bpmExecPo.addTargetExec(execTargetMap.get(seq.getTargetExecId()));
						}
					}
			}

	}

	/**
	 * Indexes records by id; a later record with the same id replaces an earlier one.
	 */
	private Map<String, BpmExecPo> getExec(List<BpmExecPo> execSrcs) {
		Map<String,BpmExecPo> execSrcMap = Maps.newHashMap();
		for (BpmExecPo execSrc : execSrcs) {
			execSrcMap.put(execSrc.getId(), execSrc);
		}
		return execSrcMap;
	}

	/**
	 * Like findByInstNodeStatus but over every node of the instance; returns null when nothing
	 * matches.
	 */
	@Override
	public List<BpmExecPo> findByInstStatus(String procInstId, Short status) {
		List<BpmExecPo> rs = bpmExecQueryDao.findByInstStatus(procInstId, status);
		if(BeanUtils.isEmpty(rs)){ return null;	}
		extractedBpmExecPoList(rs,false);
		return rs;
	}

	/**
	 * Task-based form: fills the execution through getByTaskId and returns its first source
	 * execution, or null.
	 */
	@Override
	public BpmExecPo getPrevExec(String taskId, Short status) {

		BpmExecPo curExec = getByTaskId(taskId,status);
		if(BeanUtils.isEmpty(curExec)){ return null;}

		List<BpmExecPo> srcExecList = curExec.getSrcExecList();
		if(BeanUtils.isEmpty(srcExecList)){
			return null;
		}
		return srcExecList.get(0) ;  // 上一节点执行实例
	}
	/**
	 * Returns the first source-process entry, whereas the instance-and-node overloads return the
	 * last.
	 */
	@Override
	public BpmExecPo getPrevProcExec(String taskId, Short status) {

		BpmExecPo curExec = getByTaskId(taskId,status);
		if(BeanUtils.isEmpty(curExec)){ return null;}

		List<BpmExecPo> srcProcExecList = curExec.getSrcProcExecList();
		if(BeanUtils.isEmpty(srcProcExecList)){
			return null;
		}
		return srcProcExecList.get(0) ;  // 流程父实例执行
	}

	/**
	 * Returns the child executions of pId with source lists attached, or null; the findBehand
	 * walks treat null as a leaf.
	 */
	@Override
	public List<BpmExecPo> findByPId(String pId) {
		List<BpmExecPo> rs = bpmExecQueryDao.findByPId(pId);
		if(BeanUtils.isEmpty(rs)){	return null ; }
		extractedBpmExecPoList(rs,false);
		return rs;
	}

	@Override
	public BpmExecPo getByProcInstIdNotZero(String procInstId){
		List<BpmExecPo> rs = bpmExecQueryDao.findByInstNotZero(procInstId);
		if(BeanUtils.isNotEmpty(rs)){
			return rs.get(0);
		}
		return null ;
	}

	/**
	 * True only when the named count query returns a value that is neither null nor zero.
	 */
	@Override
	public boolean hasByProcInstIdZero(String procInstId){
		Integer count = bpmExecQueryDao.countByKey("hasByProcInstIdZero", procInstId);

		return (count != null && 0 != count );
	}

	/**
	 * Finds every execution whose task shares a sign batch with execId's task. The batch comes
	 * from the first sign row of that task, all sign rows of the batch give the task ids, and a
	 * TASK_ID_ IN query returns the executions. It expects the execution and at least one sign row
	 * to exist.
	 */
	@Override
	public List<BpmExecPo> findPrevSignExec(String execId) {
		BpmExecPo bpmExecPo=bpmExecQueryDao.get(execId);
		List<BpmTaskSignPo> sign=bpmTaskSignRepository.findByTaskId(bpmExecPo.getTaskId());
		List<BpmTaskSignPo> signs=bpmTaskSignRepository.findByBatch(sign.get(0).getBatch());
		List<String> taskIds=new ArrayList<String>(signs.size());
		for(BpmTaskSignPo bpmTaskSignPo:signs){
			taskIds.add(bpmTaskSignPo.getTaskId());
		}
		QueryFilter queryFilter=new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("TASK_ID_", taskIds, taskIds, QueryOP.IN);
		return this.query(queryFilter);
	}

	/**
	 * Batch form: it collects the task ids of the given executions, takes the sign rows that
	 * findBatchByTaskIds returns for them, and queries the executions of those rows' tasks. Ids
	 * matching no execution give an empty list.
	 */
	@Override
	public List<BpmExecPo> findPrevSignExecs(List<String> execIds) {
		List<BpmExecPo> bpmExecPos=bpmExecQueryDao.findByIds(execIds);
		if(BeanUtils.isEmpty(bpmExecPos)){return  Lists.newArrayList();}
		List<String> execTaskIds=Lists.newArrayList();
		for(BpmExecPo bpmExecPo:bpmExecPos){execTaskIds.add(bpmExecPo.getTaskId());}
		List<BpmTaskSignPo> signs=bpmTaskSignRepository.findBatchByTaskIds(execTaskIds);
		List<String> taskIds=new ArrayList<String>(signs.size());
		for(BpmTaskSignPo bpmTaskSignPo:signs){
			taskIds.add(bpmTaskSignPo.getTaskId());
		}
		QueryFilter queryFilter=new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("TASK_ID_", taskIds, taskIds, QueryOP.IN);
		return this.query(queryFilter);
	}


	/**
	 * Starts one step back: it takes the current task's execution, then the source execution of
	 * its first sequence row, and uses that source's sign batch to collect executions.
	 */
	@Override
	public List<BpmExecPo> findPrevSignExecByCurrentTaskId(String taskId) {
		BpmExecPo bpmExecPo=bpmExecQueryDao.getByTaskId(taskId);
		List<BpmExecSeqPo> prev=bpmExecSeqQueryDao.findByTargetExecId(bpmExecPo.getId());
		BpmExecPo po=bpmExecQueryDao.get(prev.get(0).getSrcExecId());
		List<BpmTaskSignPo> sign=bpmTaskSignRepository.findByTaskId(po.getTaskId());
		List<BpmTaskSignPo> signs=bpmTaskSignRepository.findByBatch(sign.get(0).getBatch());
		List<String> taskIds=new ArrayList<String>(signs.size());
		for(BpmTaskSignPo bpmTaskSignPo:signs){
			taskIds.add(bpmTaskSignPo.getTaskId());
		}
		QueryFilter queryFilter=new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("TASK_ID_", taskIds, taskIds, QueryOP.IN);
		return this.query(queryFilter);
	}


	/**
	 * 根据当前节点的执行Id获取上一个节点的执行实例
	 * @param execId
	 * @return
	 */
	@Override
	public BpmExecPo getPrevExec(String execId) {
		// Takes the first sequence row targeting execId, read with the timeOrder parameter set.
		// Its source execution is returned only when its status is 1, 2, 6 or 7; otherwise the
		// result is null.
		List<BpmExecSeqPo> bpmExecseqs=bpmExecSeqQueryDao.findByKey("findByTargetExecId", b().a("targetExecId", execId).a("timeOrder", execId).p());
		if(BeanUtils.isNotEmpty(bpmExecseqs)){
			BpmExecSeqPo po=bpmExecseqs.get(0);
			DefaultQueryFilter queryFilter=new DefaultQueryFilter();
			queryFilter.setPage(null);
			queryFilter.addFilterWithRealValue("ID_", po.getSrcExecId(), po.getSrcExecId(), QueryOP.EQUAL);
			Integer[] status = {1,2,6,7};
			queryFilter.addFilterWithRealValue("EXEC_STATUS_", status, status, QueryOP.IN);
			List<BpmExecPo> prevExec = this.getQueryDao().queryByQueryFilter(queryFilter);
			 if(BeanUtils.isEmpty(prevExec)){
				 return null;
			 }
			return prevExec.get(0);
		}
		return null;
	}
	/**
	 * 根据当前节点的执行Id获取上一个节点的执行实例
	 * @param execId
	 * @return
	 */
	@Override
	public BpmExecPo getPrevExecIgnoreStatus(String execId) {
		// The same lookup as getPrevExec(execId) without the status filter, so the source
		// execution is returned whatever its status.
		List<BpmExecSeqPo> bpmExecseqs=bpmExecSeqQueryDao.findByKey("findByTargetExecId", b().a("targetExecId", execId).a("timeOrder", execId).p());
		if(BeanUtils.isNotEmpty(bpmExecseqs)){
			BpmExecSeqPo po=bpmExecseqs.get(0);
			DefaultQueryFilter queryFilter=new DefaultQueryFilter();
			queryFilter.setPage(null);
			queryFilter.addFilterWithRealValue("ID_", po.getSrcExecId(), po.getSrcExecId(), QueryOP.EQUAL);
			List<BpmExecPo> prevExec = this.getQueryDao().queryByQueryFilter(queryFilter);
			 if(BeanUtils.isEmpty(prevExec)){
				 return null;
			 }
			return prevExec.get(0);
		}
		return null;
	}
}
