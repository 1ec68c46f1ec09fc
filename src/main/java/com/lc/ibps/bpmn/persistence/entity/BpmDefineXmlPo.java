/*
 * Holds the two XML texts of one definition, the designer form and the BPMN form; BpmDefinePo
 * creates one on demand and copies it field by field in clone.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程定义XML 对象（表 IBPS_BPM_DEFINE_XML，主键为流程定义ID）
 */
public class BpmDefineXmlPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 设计器的流程定义XML
	 */
	protected String defXml;
	/**
	 * 发布到引擎的BPMN XML
	 */
	protected String bpmnXml;

	public String getDefXml() {
		return defXml;
	}

	public void setDefXml(String defXml) {
		this.defXml = defXml;
	}

	public String getBpmnXml() {
		return bpmnXml;
	}

	public void setBpmnXml(String bpmnXml) {
		this.bpmnXml = bpmnXml;
	}
}
