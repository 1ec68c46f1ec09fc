/*
 * Simulates which routes a stored process could take for a given set of variables by walking its
 * BPMN XML. build loads the definition, turns the process element into a graph and binds every
 * variable into a JUEL context. It then starts a depth-first walk from each start event. walk and
 * next share one mutable path list that is pushed and popped around each step. A gateway's default
 * flow is taken only when no other outgoing flow qualifies.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;
import com.lc.ibps.bpmn.utils.BpmnFlowGraph;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.juel.ExpressionFactoryImpl;
import org.activiti.engine.impl.juel.SimpleContext;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程路径模拟：按给出的变量，沿流程定义的连线列出从开始到结束的各条路径；条件为假的连线不走
 */
@Service
public class BpmFlowPathServiceImpl {

	/**
	 * One static factory serves both variable binding and condition parsing.
	 */
	private static final ExpressionFactoryImpl FACTORY = new ExpressionFactoryImpl();

	private BpmDefineRepository bpmDefineRepository;

	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	public List<FlowPathSimulationResultVo> build(FlowPathSimulationVo flowPathSimulationVo) {
		// The graph is built from the definition's BPMN XML rather than its design XML.
		BpmnFlowGraph graph = new BpmnFlowGraph(BpmDefineXmlUtil.process(Dom4jUtil.loadXml(bpmDefineRepository.get(flowPathSimulationVo.getDefId()).getBpmnXml())));
		SimpleContext context = new SimpleContext();
		for (Map.Entry<String, Object> var : flowPathSimulationVo.getVariables().entrySet()) {
			// Each value becomes a constant expression, so a condition such as ${amount > 100}
			// reads it by name; e.g. amount=150 makes that condition true.
			context.setVariable(var.getKey(), FACTORY.createValueExpression(var.getValue(), Object.class));
		}
		List<FlowPathSimulationResultVo> paths = new ArrayList<FlowPathSimulationResultVo>();
		for (Element node : graph.getNodes().values()) {
			if ("startEvent".equals(node.getName())) {
				// Each start event gets its own walk with a fresh path list, and all found paths
				// collect in one list.
				walk(graph, context, node, new ArrayList<Element>(), paths);
			}
		}
		return paths;
	}

	/** 深度优先：到达结束节点即得一条路径；环路与走不通的分支不计 */
	private void walk(BpmnFlowGraph graph, SimpleContext context, Element node, List<Element> path, List<FlowPathSimulationResultVo> paths) {
		// Only the current path is checked, so the same node can still appear in several different
		// result paths.
		if (path.contains(node)) {
			return;
		}
		path.add(node);
		List<Element> next = next(graph, context, node);
		// A node that is not an end event and has no followable exits ends its branch without
		// adding a result.
		if (next.isEmpty() && "endEvent".equals(node.getName())) {
			FlowPathSimulationResultVo result = new FlowPathSimulationResultVo();
			path.forEach(el -> result.addNode(el.attributeValue("id"), el.attributeValue("name")));
			paths.add(result);
		}
		for (Element target : next) {
			walk(graph, context, target, path, paths);
		}
		// Popping this node restores the path for sibling branches of the caller.
		path.remove(path.size() - 1);
	}

	/** 会走的出口连线的目标：条件不为假的连线；都不走时走默认连线 */
	private List<Element> next(BpmnFlowGraph graph, SimpleContext context, Element node) {
		String defaultFlow = node.attributeValue("default");
		List<Element> flows = new ArrayList<Element>();
		Element fallback = null;
		for (Element flow : graph.getOutgoing(node.attributeValue("id"))) {
			// The flow named by the node's default attribute is set aside and its condition is
			// never evaluated.
			if (flow.attributeValue("id").equals(defaultFlow)) {
				fallback = flow;
			} else if (!isFalse(context, flow.element("conditionExpression"))) {
				flows.add(flow);
			}
		}
		// Example: flows x>1 and x>5 plus default d; x=0 fails both, so only d is followed; x=3
		// follows only the first; x=6 follows both, because every non-false flow is kept.
		if (flows.isEmpty() && fallback != null) {
			flows.add(fallback);
		}
		List<Element> targets = new ArrayList<Element>();
		for (Element flow : flows) {
			Element target = graph.getNodes().get(flow.attributeValue("targetRef"));
			// Flows whose targetRef names no node in the graph are dropped.
			if (target != null) {
				targets.add(target);
			}
		}
		return targets;
	}

	/** 条件（JUEL表达式）在变量上为假；无条件或无法求值（缺变量等）时不为假 */
	private boolean isFalse(SimpleContext context, Element condition) {
		if (condition == null || StringUtil.isBlank(condition.getTextTrim())) {
			return false;
		}
		try {
			Object value = FACTORY.createValueExpression(context, condition.getTextTrim(), Object.class).getValue(context);
			// A string value "false" in any letter case also counts as false; any other value,
			// including null, lets the flow be followed.
			return Boolean.FALSE.equals(value) || "false".equalsIgnoreCase(String.valueOf(value));
		} catch (RuntimeException e) {
			return false;
		}
	}
}
