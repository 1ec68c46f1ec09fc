/*
 * Derives, from a process definition's BPMN XML, the user tasks or end events each user task may
 * jump to, and stores one row per pair under the definition id. createJumpRange parses the XML and
 * hands the process element to the recursive compute, which fills one shared list; that list is
 * then written with a single insert. updateJumpRange removes the existing rows first and then
 * recomputes. Subprocesses are handled by recursing into them with their own flow graph, so a
 * task's targets are looked up only among the nodes of the graph it belongs to.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;
import com.lc.ibps.bpmn.utils.BpmnFlowGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程跳转范围（各用户任务可跳转到的节点） 领域对象
 */
@Service
public class BpmDefineJumpRange extends BpmDefNodeDomain<BpmDefineJumpRangePo> {

	private static final long serialVersionUID = 1L;

	private BpmDefineJumpRangeDao bpmDefineJumpRangeDao;
	private BpmDefineJumpRangeQueryDao bpmDefineJumpRangeQueryDao;

	@Autowired
	public void setBpmDefineJumpRangeDao(BpmDefineJumpRangeDao bpmDefineJumpRangeDao) {
		this.bpmDefineJumpRangeDao = bpmDefineJumpRangeDao;
	}

	@Autowired
	public void setBpmDefineJumpRangeQueryDao(BpmDefineJumpRangeQueryDao bpmDefineJumpRangeQueryDao) {
		this.bpmDefineJumpRangeQueryDao = bpmDefineJumpRangeQueryDao;
	}

	@Override
	public Class<BpmDefineJumpRangePo> getPoClass() {
		return BpmDefineJumpRangePo.class;
	}

	@Override
	protected IDao<String, BpmDefineJumpRangePo> getInternalDao() {
		return bpmDefineJumpRangeDao;
	}

	@Override
	protected IQueryDao<String, BpmDefineJumpRangePo> getInternalQueryDao() {
		return bpmDefineJumpRangeQueryDao;
	}

	/** 由BPMN XML计算并保存各用户任务可跳转到的节点：同一层中与其有连线路径相通的用户任务和结束节点 */
	public void createJumpRange(String defId, String bpmnXml) {
		List<BpmDefineJumpRangePo> rows = new ArrayList<BpmDefineJumpRangePo>();
		// rows is shared by every level of the recursion, so rows from subprocesses go into the
		// same insert as top-level rows.
		compute(BpmDefineXmlUtil.process(Dom4jUtil.loadXml(bpmnXml)), rows);
		insert(defId, rows);
	}

	private void compute(Element container, List<BpmDefineJumpRangePo> rows) {
		BpmnFlowGraph graph = new BpmnFlowGraph(container);
		for (Element node : graph.getNodes().values()) {
			String nodeId = node.attributeValue("id");
			// A subProcess element is treated as its own container; after the recursion, the check
			// below skips it because it is not a userTask.
			if ("subProcess".equals(node.getName())) {
				compute(node, rows);
			}
			if (!"userTask".equals(node.getName())) {
				continue;
			}
			// The results of reachable with true and with false are merged into one set, and the
			// task's own id is removed, so a task never lists itself as a target.
			Set<String> targets = graph.reachable(nodeId, true);
			targets.addAll(graph.reachable(nodeId, false));
			targets.remove(nodeId);
			for (String targetId : targets) {
				Element target = graph.getNodes().get(targetId);
				// The null check drops ids missing from this graph's node map, and only userTask
				// and endEvent targets produce rows. Example: a merged set {A, B, G, E} for task
				// A, where B is a userTask, G a gateway and E an endEvent, loses A above and gives
				// two rows, A→B and A→E.
				if (target != null && ("userTask".equals(target.getName()) || "endEvent".equals(target.getName()))) {
					BpmDefineJumpRangePo row = new BpmDefineJumpRangePo();
					row.setNodeId(nodeId);
					row.setJumpNodeId(targetId);
					row.setJumpNodeName(target.attributeValue("name"));
					rows.add(row);
				}
			}
		}
	}

	/** 按新的BPMN XML重新计算 */
	public void updateJumpRange(String defId, String bpmnXml) {
		// Removal comes first so that the rows inserted by createJumpRange replace those computed
		// from the old XML instead of sitting beside them.
		removeByDefId(defId);
		createJumpRange(defId, bpmnXml);
	}

	public void deleteJumpRange(String defId) {
		removeByDefId(defId);
	}

	public void copyJumpRange(String oldDefId, String newDefId) {
		copy(oldDefId, newDefId);
	}

	/** 导入：由导入定义的BPMN XML计算 */
	public void importBpmJumpRanges(BpmDefinePo bpmDef) {
		createJumpRange(bpmDef.getDefId(), bpmDef.getBpmnXml());
	}
}
