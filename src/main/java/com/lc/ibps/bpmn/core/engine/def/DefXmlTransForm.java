/*
 * When a definition is republished, copies the IBPS plugin configuration from the old BPMN
 * document into the new one, matching nodes by id. Only nodes present in both documents whose old
 * extensionElements has children are merged. The new document is changed in place and returned.
 */
package com.lc.ibps.bpmn.core.engine.def;

import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Component;

/**
 * 重新发布时，把旧bpmnXml中各节点的IBPS插件配置带到新文档
 */
@Component
public class DefXmlTransForm {

	/**
	 * 新旧都有的节点：旧节点扩展元素中的 ibps 配置，新节点没有的部分取旧的
	 */
	public Document transform(Document oldDoc, Document newDoc) {
		Map<String, Element> olds = new HashMap<String, Element>();
		for (Element node : BpmDefineXmlUtil.nodes(BpmDefineXmlUtil.process(oldDoc))) {
			// If two old nodes share an id, the later one overwrites the earlier in the map.
			olds.put(node.attributeValue("id"), node);
		}
		for (Element node : BpmDefineXmlUtil.nodes(BpmDefineXmlUtil.process(newDoc))) {
			Element old = olds.get(node.attributeValue("id"));
			Element oldExt = old == null ? null : old.element("extensionElements");
			if (oldExt != null && !oldExt.elements().isEmpty()) {
				BpmDefineXmlUtil.mergeExt(BpmDefineXmlUtil.ext(node), oldExt);
			}
		}
		return newDoc;
	}
}
