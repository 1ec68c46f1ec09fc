package com.lc.ibps.bpmn.model.setting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lc.ibps.bpmn.api.model.node.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程设计的全局配置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BpmDefineGlobal implements Serializable {

	private static final long serialVersionUID = 6106432788296806052L;

	/** 流程属性 */
	private List<Attribute> attributes = new ArrayList<Attribute>();

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}
}
