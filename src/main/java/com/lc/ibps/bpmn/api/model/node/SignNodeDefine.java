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

	public SignNodeDefine() {
		setType(NodeType.SIGNTASK);
	}

	public SignNodeDefine(String nodeId, String name, MultiInstanceType multiInstanceType) {
		super(nodeId, name, NodeType.SIGNTASK);
		this.multiInstanceType = multiInstanceType;
	}

	public MultiInstanceType getMultiInstanceType() {
		return multiInstanceType;
	}

	public void setMultiInstanceType(MultiInstanceType multiInstanceType) {
		this.multiInstanceType = multiInstanceType;
	}

	/**
	 * 是否并行会签
	 */
	public boolean isParallel() {
		return MultiInstanceType.PARALLEL.equals(multiInstanceType);
	}
}
