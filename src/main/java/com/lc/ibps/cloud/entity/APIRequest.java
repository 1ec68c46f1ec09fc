/*
 * Service request body holding named parameters in insertion order, read one value at a time by
 * name.
 */
package com.lc.ibps.cloud.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务接口的请求：参数名到参数值
 */
public class APIRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getParameter returns null both for an absent key and for a key mapped to null.
	 */
	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
}
