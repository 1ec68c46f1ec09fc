/*
 * Builds a BpmDefLayout (node positions and sizes, plus the overall canvas size) for a stored
 * definition by parsing its XML with dom4j. getLayoutByDefId chooses which XML to read. fill
 * matches each BPMNShape to the process element it references. collect indexes process elements by
 * id, recursing through all descendants so that subprocess contents resolve too.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.bpmn.api.model.def.BpmDefLayout;
import com.lc.ibps.bpmn.api.service.DiagramService;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmnFlowGraph;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程图服务：由流程定义XML的BPMNDI取节点的位置和大小
 */
@Service
public class DiagramServiceImpl implements DiagramService {

	private BpmDefineRepository bpmDefineRepository;

	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Override
	public BpmDefLayout getLayoutByDefId(String defId) {
		// An unknown defId returns null rather than an empty layout.
		BpmDefinePo def = bpmDefineRepository.get(defId);
		if (def == null) {
			return null;
		}
		BpmDefLayout layout = new BpmDefLayout();
		layout.setDefId(defId);
		layout.setName(def.getName());
		// 发布的XML没有图形信息时取设计文件
		for (String xml : new String[] { def.getBpmnXml(), def.getDefXml() }) {
			// bpmnXml is tried first. defXml is parsed only when bpmnXml is null or produced no
			// nodes; a null string is never parsed.
			if (xml != null && layout.getNodes().isEmpty()) {
				fill(layout, Dom4jUtil.loadXml(xml));
			}
		}
		return layout;
	}

	private void fill(BpmDefLayout layout, Document doc) {
		Map<String, Element> elements = new HashMap<String, Element>();
		// The id index is built before the shapes are read, so each shape's bpmnElement reference
		// can be resolved.
		collect(doc.getRootElement().element("process"), elements);
		for (Element diagram : doc.getRootElement().elements("BPMNDiagram")) {
			Element plane = diagram.element("BPMNPlane");
			// Only BPMNShape entries are read, so edges do not appear in the layout. A diagram
			// with no plane contributes nothing.
			for (Element shape : plane == null ? Collections.<Element>emptyList() : plane.elements("BPMNShape")) {
				Element el = elements.get(shape.attributeValue("bpmnElement"));
				Element bounds = shape.element("Bounds");
				// Shapes whose referenced id is not inside the process, or that have no Bounds,
				// are skipped.
				if (el == null || bounds == null) {
					continue;
				}
				BpmDefLayout.NodeLayout node = new BpmDefLayout.NodeLayout();
				node.setNodeId(el.attributeValue("id"));
				node.setName(el.attributeValue("name"));
				node.setNodeType(BpmnFlowGraph.nodeType(el));
				node.setX(Float.parseFloat(bounds.attributeValue("x")));
				node.setY(Float.parseFloat(bounds.attributeValue("y")));
				node.setWidth(Float.parseFloat(bounds.attributeValue("width")));
				node.setHeight(Float.parseFloat(bounds.attributeValue("height")));
				layout.getNodes().add(node);
				// The canvas grows to the largest right and bottom edge seen. For example, a node
				// at x=100 with width 80 makes the width at least 180.
				layout.setWidth(Math.max(layout.getWidth(), node.getX() + node.getWidth()));
				layout.setHeight(Math.max(layout.getHeight(), node.getY() + node.getHeight()));
			}
		}
	}

	/** 流程（含内嵌子流程）中带ID的元素 */
	private void collect(Element parent, Map<String, Element> elements) {
		if (parent == null) {
			return;
		}
		// Recurses into every child, not only subprocesses. A later element with a repeated id
		// overwrites the earlier entry.
		for (Element el : parent.elements()) {
			if (el.attributeValue("id") != null) {
				elements.put(el.attributeValue("id"), el);
			}
			collect(el, elements);
		}
	}
}
