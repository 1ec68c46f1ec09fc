/*
 * Holds a process definition's extended attributes as name-to-value strings in insertion order,
 * built from a list of Attribute pairs or turned back into one by toList. The accessors for
 * subject rule, status and test status are thin wrappers over getAttribute and setAttribute with
 * fixed names.
 */
package com.lc.ibps.bpmn.api.model.define;

import com.lc.ibps.bpmn.api.model.node.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程定义的扩展属性（设计文件中流程的属性：标题规则、状态、测试状态等）
 */
public class BpmDefineAttributes implements Serializable {

	private static final long serialVersionUID = -6957150478301442815L;

	/** 标题规则 */
	public static final String SUBJECT_RULE = "subjectRule";

	/** 状态 */
	public static final String STATUS = "status";

	/** 测试状态 */
	public static final String TEST_STATUS = "testStatus";

	/** 属性，按加入顺序 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public BpmDefineAttributes() {
	}

	public BpmDefineAttributes(List<Attribute> attrs) {
		// A null list leaves the map empty instead of failing.
		if (attrs == null) {
			return;
		}
		for (Attribute attr : attrs) {
			// A repeated name overwrites the earlier value but keeps the first position. For
			// example, [a=1, b=2, a=3] gives a=3, b=2.
			setAttribute(attr.getName(), attr.getValue());
		}
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		// Null names are dropped silently; null values are stored.
		if (name == null) {
			return;
		}
		attributes.put(name, value);
	}

	public String getSubjectRule() {
		return getAttribute(SUBJECT_RULE);
	}

	public void setSubjectRule(String subjectRule) {
		setAttribute(SUBJECT_RULE, subjectRule);
	}

	public String getStatus() {
		return getAttribute(STATUS);
	}

	public void setStatus(String status) {
		setAttribute(STATUS, status);
	}

	public String getTestStatus() {
		return getAttribute(TEST_STATUS);
	}

	public void setTestStatus(String testStatus) {
		setAttribute(TEST_STATUS, testStatus);
	}

	/**
	 * 转为属性列表
	 * 
	 * @return
	 */
	public List<Attribute> toList() {
		List<Attribute> list = new ArrayList<Attribute>();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			list.add(new Attribute(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
