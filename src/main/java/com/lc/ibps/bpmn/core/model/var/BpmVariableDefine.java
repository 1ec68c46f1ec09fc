/*
 * Holds one process variable's definition (name, key, data type, default, node, required flag and
 * description) and converts string input into a typed value by data type name. The data type
 * starts as string and the default value as an empty string.
 */
package com.lc.ibps.bpmn.core.model.var;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 流程变量定义
 */
public class BpmVariableDefine implements IBpmVariableDefine {

	private static final long serialVersionUID = -7637219063211498264L;

	/** 字符串 */
	public static final String TYPE_STRING = "string";
	/** 整数 */
	public static final String TYPE_INT = "int";
	/** 长整数 */
	public static final String TYPE_LONG = "long";
	/** 浮点数 */
	public static final String TYPE_DOUBLE = "double";
	/** 数值 */
	public static final String TYPE_NUMBER = "number";
	/** 布尔 */
	public static final String TYPE_BOOLEAN = "boolean";
	/** 日期 */
	public static final String TYPE_DATE = "date";

	/** 变量名称 */
	private String name;

	/** 变量key */
	private String key;

	/** 数据类型 */
	private String dataType = TYPE_STRING;

	/** 默认值 */
	private Object defaultVal = "";

	/** 所属节点ID */
	private String nodeId;

	/** 是否必填 */
	private boolean required;

	/** 描述 */
	private String description;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public Object getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(Object defaultVal) {
		// A null default is stored as an empty string, so this setter never leaves the default
		// null.
		this.defaultVal = defaultVal == null ? "" : defaultVal;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 把字符串值转为数据类型对应的值；非字符串类型的空值返回null
	 * 
	 * @param dataType 数据类型
	 * @param value 字符串值
	 * @return
	 */
	public static Object getValue(String dataType, String value) {
		// A blank or string type returns the input untouched, including null and surrounding
		// spaces.
		if (StringUtil.isBlank(dataType) || TYPE_STRING.equalsIgnoreCase(dataType)) {
			return value;
		}
		// For any other type, a blank value becomes null rather than a parse error.
		if (StringUtil.isBlank(value)) {
			return null;
		}
		String val = value.trim();
		// Types are matched case-insensitively, with "integer" and "float" as aliases. Input "INT"
		// with " 42 " gives Integer 42. Unknown types return the original untrimmed value. Numeric
		// parse failures throw NumberFormatException, and Boolean.valueOf yields false for
		// anything but "true".
		switch (dataType.toLowerCase()) {
		case TYPE_INT:
		case "integer":
			return Integer.valueOf(val);
		case TYPE_LONG:
			return Long.valueOf(val);
		case TYPE_DOUBLE:
		case "float":
			return Double.valueOf(val);
		case TYPE_NUMBER:
			return new BigDecimal(val);
		case TYPE_BOOLEAN:
			return Boolean.valueOf(val);
		case TYPE_DATE:
			return parseDate(val);
		default:
			return value;
		}
	}

	private static Object parseDate(String value) {
		// A value longer than ten characters is parsed as date and time, and anything else as a
		// date only. A new formatter is made per call because SimpleDateFormat is not thread-safe.
		String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		try {
			return new SimpleDateFormat(pattern).parse(value);
		} catch (ParseException e) {
			// Parse errors surface as IllegalArgumentException with the bad value in the message.
			throw new IllegalArgumentException("日期格式错误：" + value, e);
		}
	}
}
