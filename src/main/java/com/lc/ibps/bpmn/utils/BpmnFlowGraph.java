/*
 * Indexes one level of a BPMN container (a process or an embedded subprocess) as a directed graph.
 * Node elements are keyed by id in document order. Outgoing flow elements are keyed by source id,
 * and incoming source ids by target id. reachable walks these maps breadth-first in either
 * direction. DiagramServiceImpl uses nodeType to label layout nodes.
 */
package com.lc.ibps.bpmn.utils;


import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * BPMN流程（或内嵌子流程）一层的节点与连线
 */
public class BpmnFlowGraph {

	private final Map<String, Element> nodes = new LinkedHashMap<String, Element>();
	private final Map<String, List<Element>> outgoing = new HashMap<String, List<Element>>();
	private final Map<String, List<String>> incoming = new HashMap<String, List<String>>();

	public BpmnFlowGraph(Element container) {
		// Only direct children are indexed, so a subprocess's contents need a separate graph. A
		// flow is recorded even when its endpoints are not in the nodes map.
		for (Element el : container.elements()) {
			String id = el.attributeValue("id");
			if ("sequenceFlow".equals(el.getName())) {
				outgoing.computeIfAbsent(el.attributeValue("sourceRef"), k -> new ArrayList<Element>()).add(el);
				incoming.computeIfAbsent(el.attributeValue("targetRef"), k -> new ArrayList<String>()).add(el.attributeValue("sourceRef"));
			} else if (id != null && isNode(el)) {
				nodes.put(id, el);
			}
		}
	}

	/** 流程节点：事件、任务、网关、子流程、调用活动 */
	public static boolean isNode(Element el) {
		// A lowercase suffix test. For example, startEvent, boundaryEvent, userTask and
		// exclusiveGateway all match.
		String name = el.getName().toLowerCase();
		return name.endsWith("event") || name.endsWith("task") || name.endsWith("gateway") || "subprocess".equals(name)
				|| "callactivity".equals(name) || "transaction".equals(name);
	}

	/** 节点类型：元素名，多实例的用户任务为 signTask */
	public static String nodeType(Element el) {
		// A user task is marked signTask only when it has a multiInstanceLoopCharacteristics
		// child.
		if ("userTask".equals(el.getName()) && el.element("multiInstanceLoopCharacteristics") != null) {
			return "signTask";
		}
		return el.getName();
	}

	public Map<String, Element> getNodes() {
		return nodes;
	}

	/** 节点的出口连线（文档顺序） */
	public List<Element> getOutgoing(String nodeId) {
		// An unknown id gets an immutable empty list. A known id gets the graph's own list, so
		// changing that list changes the graph.
		return outgoing.getOrDefault(nodeId, Collections.emptyList());
	}

	/** 沿连线正向（forward）或反向可到达的节点ID，按距离排序，不含自身（除非在环上） */
	public Set<String> reachable(String nodeId, boolean forward) {
		// Breadth-first search in which the result set is also the visited set. The start node is
		// not pre-marked, so it appears only when a cycle reaches it. For example, A→B→C→A
		// searched forward from A gives B, C, A.
		Set<String> result = new LinkedHashSet<String>();
		Deque<String> queue = new ArrayDeque<String>();
		queue.add(nodeId);
		while (!queue.isEmpty()) {
			String cur = queue.poll();
			List<String> next = new ArrayList<String>();
			if (forward) {
				getOutgoing(cur).forEach(flow -> next.add(flow.attributeValue("targetRef")));
			} else {
				next.addAll(incoming.getOrDefault(cur, Collections.emptyList()));
			}
			for (String id : next) {
				if (result.add(id)) {
					queue.add(id);
				}
			}
		}
		return result;
	}
}
