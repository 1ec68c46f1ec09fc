/*
 * Updates the attribute section of a stored definition's BPMN XML. It loads the current XML,
 * applies the given attributes to the document and writes the whole result back through the
 * BpmDefine domain object. Both collaborators are injected lazily and resolved on first use.
 */
package com.lc.ibps.bpmn.core.engine.def.handler;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

import java.util.List;

import org.dom4j.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 把流程属性写入流程定义的bpmnXml（process/extensionElements/ibps:attributes）
 */
@Component
public class AttributesBpmnNodeXmlHandler {

	private BpmDefineRepository bpmDefineRepository;
	private BpmDefine bpmDefine;

	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
	@Lazy
	public void setBpmDefine(BpmDefine bpmDefine) {
		this.bpmDefine = bpmDefine;
	}

	/**
	 * 设置各属性（值为空的删除）并保存bpmnXml，引擎中的部署随之改写
	 */
	public void saveBpmnNodeXml(String defId, List<Attribute> attributes) {
		// If no definition exists for defId, the chained getBpmnXml call throws a
		// NullPointerException.
		Document doc = Dom4jUtil.loadXml(bpmDefineRepository.getByDefId(defId, true).getBpmnXml());
		BpmDefineXmlUtil.setAttributes(doc, attributes, false);
		// The whole document is written back, not only the attributes element.
		bpmDefine.updateBpmnXml(defId, doc.asXML());
	}
}
