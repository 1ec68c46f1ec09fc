/*
 * Definition of a countersign node, a multi-instance user task decided by votes. The defaults are
 * parallel execution, deciding on agree votes, counting by percent and a threshold of 100. The
 * setters accept any values without range checks.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 会签节点定义（多实例用户任务）
 */
public class SignNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1787361823093549264L;

	/** 多实例类型 */
	private MultiInstanceType multiInstanceType = MultiInstanceType.PARALLEL;

	/** 决策类型：agree 同意票决定、refuse 反对票决定 */
	private String decideType = "agree";

	/** 投票类型：amount 票数、percent 百分比 */
	private String voteType = "percent";

	/** 决定所需的票数或百分比 */
	private int voteAmount = 100;

	public SignNodeDefine() {
		setType(NodeType.SIGNTASK);
	}

	public SignNodeDefine(String nodeId, String name, MultiInstanceType multiInstanceType) {
		super(nodeId, name, NodeType.SIGNTASK);
		// Only the multi-instance type is taken here; decideType, voteType and voteAmount keep
		// their defaults.
		this.multiInstanceType = multiInstanceType;
	}

	public MultiInstanceType getMultiInstanceType() {
		return multiInstanceType;
	}

	public void setMultiInstanceType(MultiInstanceType multiInstanceType) {
		this.multiInstanceType = multiInstanceType;
	}

	public String getDecideType() {
		return decideType;
	}

	public void setDecideType(String decideType) {
		this.decideType = decideType;
	}

	public String getVoteType() {
		return voteType;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public int getVoteAmount() {
		return voteAmount;
	}

	public void setVoteAmount(int voteAmount) {
		this.voteAmount = voteAmount;
	}

	/**
	 * 是否并行会签
	 */
	public boolean isParallel() {
		// Compares with the constant first, so a null type returns false instead of throwing.
		return MultiInstanceType.PARALLEL.equals(multiInstanceType);
	}
}
