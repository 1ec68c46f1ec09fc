/*
 * Holds one process definition: its id, key and name, the flat list of node definitions, extension
 * data, an optional parent definition and a list of instance plugin contexts. Every lookup method
 * walks bpmNodeDefineList in list order and filters nodes by NodeType. The gateway and
 * call-activity lookups can also descend into embedded subprocesses: they cast each SUBPROCESS
 * node to SubProcNodeDefine and call the same method on its child definition. bpmNodeDefineList
 * starts as null, so setBpmNodeDefineList must be called before any lookup method, or the loop
 * throws NullPointerException.
 */
package com.lc.ibps.bpmn.model.define;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.plugin.context.IProcInstAopPluginContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程定义对象
 */
public class BpmProcDefine implements IBpmProcDefine<BpmProcExtendDefine> {

	/**
	 * 唯一标示
	 */
	private static final long serialVersionUID = -6585933829713544596L;

	/** 流程定义的ID */
	private String procDefineId = "";

	/** 流程定义的Key（节点发布到流程引擎的Id） */
	private String procDefineKey = "";

	/** 流程定义的名称 */
	private String procDefineName = "";

	private NodeType procNodeType;

	/**
	 * A Boolean wrapper that starts as null, so getIsParallel returns null until it is set, and
	 * unboxing that result would throw.
	 */
	private Boolean isParallel;

	/** 流程中所有的节点 */
	private List<IBpmNodeDefine> bpmNodeDefineList;

	/** 流程的附属信息 */
	private BpmProcExtendDefine bpmProcExtendDefine;

	/** 父级流程定义 */
	private IBpmProcDefine<BpmProcExtendDefine> parentBpmProcDefine = null;

	/**
	 * Starts as an empty list, so the getter returns a non-null list unless the setter has been
	 * given null.
	 */
	private List<IProcInstAopPluginContext> processInstAopPluginContexts=new ArrayList<>();

	/**
	 * 构造方法
	 */
	public BpmProcDefine() {

	}

	/**
	 * 流程定义的ID
	 * 
	 * @return 流程定义的ID
	 */
	public String getProcDefineId() {
		return this.procDefineId;
	}

	/**
	 * 流程定义的Key（节点发布到流程引擎的Id）
	 * 
	 * @return 流程定义的Key
	 */
	public String getProcDefineKey() {
		return this.procDefineKey;
	}

	/**
	 * 流程定义的名称
	 * 
	 * @return 流程定义的名称
	 */
	public String getProcDefineName() {
		return this.procDefineName;
	}

	/**
	 * 流程中所有的节点
	 * 
	 * @return 流程中所有的节点
	 */
	public List<IBpmNodeDefine> getBpmNodeDefineList() {
		return this.bpmNodeDefineList;
	}

	/**
	 * 流程的附属信息
	 * 
	 * @return 流程的附属信息
	 */
	@Override
	public BpmProcExtendDefine getBpmProcExtendDefine() {
		return this.bpmProcExtendDefine;
	}

	/**
	 * 父级流程定义
	 * 
	 * @return 父级流程定义
	 */
	@Override
	public IBpmProcDefine<BpmProcExtendDefine> getParentBpmProcDefine() {
		return this.parentBpmProcDefine;
	}

	/**
	 * 获取开始节点
	 * 
	 * @return
	 */
	@Override
	public IBpmNodeDefine getStartEvent() {
		// Returns the first START node in list order, so any later START nodes are ignored, and
		// returns null when there is none.
		for (IBpmNodeDefine node : this.bpmNodeDefineList) {
			// Each node must report a non-null type, because equals is called on the value getType
			// returns.
			if (node.getType().equals(NodeType.START)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * 获取开始节点出向节点
	 * 
	 * @return
	 */
	@Override
	public List<IBpmNodeDefine> getStartNodes() {
		IBpmNodeDefine startNode = getStartEvent();
		if (startNode == null) {
			// Callers get null here, not an empty list, when the process has no start event, so
			// they must check for null.
			return null;
		}
		return startNode.getOutgoingNodeList();
	}

	/**
	 * 获取所有结束节点
	 * @return
	 */
	@Override
	public List<IBpmNodeDefine> getEndEvents() {
		// Always returns a new list that holds every END node, and it is empty when there are
		// none.
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : this.bpmNodeDefineList) {
			if (node.getType().equals(NodeType.END)) {
				rtnList.add(node);
			}
		}
		return rtnList;
	}

	/**
	 * 获取所有并行节点
	 * @param includeSubproccess 是否包含子流程中的并行节点
	 * @return
	 */
	@Override
	public List<IBpmNodeDefine> getParallelGateways(boolean includeSubproccess) {
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : this.bpmNodeDefineList) {
			if (node.getType().equals(NodeType.PARALLELGATEWAY)) {
				rtnList.add(node);
			} else if (node.getType().equals(NodeType.SUBPROCESS) && includeSubproccess) {
				// The cast relies on every node typed SUBPROCESS being a SubProcNodeDefine; any
				// other class would throw ClassCastException.
				SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) node;
				// Recurses with the same flag, so subprocesses at any depth are flattened into one
				// depth-first list. For example, the top-level list [A parallel, S subprocess
				// holding [B parallel], C parallel] gives [A, B, C].
				List<IBpmNodeDefine> tempNodes = subProcNodeDefine.getBpmChildProcDefine().getParallelGateways(includeSubproccess);
				rtnList.addAll(tempNodes);
			}
		}
		return rtnList;
	}

	/**
	 * 获取所有包含网关
	 * @param includeSubproccess 是否包含子流程中的包含网关
	 * @return
	 */
	@Override
	public List<IBpmNodeDefine> getInclusiveGateways(boolean includeSubproccess) {
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : this.bpmNodeDefineList) {
			if (node.getType().equals(NodeType.INCLUSIVEGATEWAY)) {
				rtnList.add(node);
			} else if (node.getType().equals(NodeType.SUBPROCESS) && includeSubproccess) {
				SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) node;
				// Same recursion as for parallel gateways, so nested inclusive gateways appear in
				// depth-first list order.
				List<IBpmNodeDefine> tempNodes = subProcNodeDefine.getBpmChildProcDefine().getInclusiveGateways(includeSubproccess);
				rtnList.addAll(tempNodes);
			}
		}
		return rtnList;
	}

	/**
	 * 获取所有调用活动(调用外部流程)
	 * @param includeSubproccess 是否包含子流程中的调用活动
	 * @return
	 */
	@Override
	public List<IBpmNodeDefine> getCallActivitys(boolean includeSubproccess) {
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : this.bpmNodeDefineList) {
			if (node.getType().equals(NodeType.CALLACTIVITY)) {
				rtnList.add(node);
			} else if (node.getType().equals(NodeType.SUBPROCESS) && includeSubproccess) {
				SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) node;
				// Same recursion again, here collecting CALLACTIVITY nodes from nested
				// subprocesses.
				List<IBpmNodeDefine> tempNodes = subProcNodeDefine.getBpmChildProcDefine().getCallActivitys(includeSubproccess);
				rtnList.addAll(tempNodes);
			}
		}
		return rtnList;
	}
	
	/**
	 * 获取子流程中所有的调用活动(调用外部流程)
	 * @return
	 */
	@Override
	public List<IBpmNodeDefine> getCallActivitysInSubProccess() {
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : this.bpmNodeDefineList) {
			// Unlike getCallActivitys, call activities at the top level are skipped; only those
			// inside a subprocess are collected.
			if (node.getType().equals(NodeType.SUBPROCESS)) {
				SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) node;
				IBpmProcDefine<?> bpmChildProcDefine = subProcNodeDefine.getBpmChildProcDefine();
				List<IBpmNodeDefine> childNodeDefineList = bpmChildProcDefine.getBpmNodeDefineList();
				// The first child level is scanned inline, and each deeper subprocess is handed to
				// getCallActivitys(true). For example, the top level [C1, S1 holding [C2, S2
				// holding [C3]]] gives [C2, C3], and C1 is left out.
				for (IBpmNodeDefine childNode : childNodeDefineList) {
					if(childNode.getType().equals(NodeType.CALLACTIVITY)) {
						rtnList.add(childNode);
					}else if(childNode.getType().equals(NodeType.SUBPROCESS)) {
						SubProcNodeDefine childSubProcNodeDefine = (SubProcNodeDefine) childNode;
						IBpmProcDefine<?> childProcDefine=childSubProcNodeDefine.getBpmChildProcDefine();
						// Passing true gathers call activities at every depth below this nested
						// subprocess.
						List<IBpmNodeDefine> tempNodes = childProcDefine.getCallActivitys(true);
						rtnList.addAll(tempNodes);
					}
				}
			}
		}
		return rtnList;
	}
	
	public List<IProcInstAopPluginContext> getProcessInstAopPluginContexts() {
		return processInstAopPluginContexts;
	}

	public void setProcessInstAopPluginContexts(List<IProcInstAopPluginContext> processInstAopPluginContexts) {
		// Stores the given reference, so passing null makes the getter return null.
		this.processInstAopPluginContexts = processInstAopPluginContexts;
	}

	public void setProcDefineId(String procDefineId) {
		this.procDefineId = procDefineId;
	}

	public void setProcDefineKey(String procDefineKey) {
		this.procDefineKey = procDefineKey;
	}

	public void setProcDefineName(String procDefineName) {
		this.procDefineName = procDefineName;
	}

	public void setBpmNodeDefineList(List<IBpmNodeDefine> bpmNodeDefineList) {
		// Must be called before any lookup method, since they all iterate this list without a null
		// check.
		this.bpmNodeDefineList = bpmNodeDefineList;
	}

	public void setBpmProcExtendDefine(BpmProcExtendDefine bpmProcExtendDefine) {
		this.bpmProcExtendDefine = bpmProcExtendDefine;
	}

	public void setParentBpmProcDefine(IBpmProcDefine<BpmProcExtendDefine> parentBpmProcDefine) {
		this.parentBpmProcDefine = parentBpmProcDefine;
	}

	public NodeType getProcNodeType() {
		return procNodeType;
	}

	public void setProcNodeType(NodeType procNodeType) {
		this.procNodeType = procNodeType;
	}

	public Boolean getIsParallel() {
		return isParallel;
	}

	public void setIsParallel(Boolean isParallel) {
		this.isParallel = isParallel;
	}

}
