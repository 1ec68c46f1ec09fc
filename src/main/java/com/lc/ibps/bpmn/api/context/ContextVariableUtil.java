package com.lc.ibps.bpmn.api.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流程实例的上下文变量（不进入流程引擎，跨调用保留到被移除）
 */
public enum ContextVariableUtil {

	INSTANCE;

	/** key为流程实例ID，value为该实例的变量 */
	private final Map<String, Map<String, Object>> variables = new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * 设置变量，值为null时移除
	 * 
	 * @param instId 流程实例ID
	 * @param name
	 * @param value
	 */
	public void setVariable(String instId, String name, Object value) {
		// ConcurrentHashMap rejects null values, so null means remove.
		if (value == null) {
			removeVariable(instId, name);
			return;
		}
		// compute is atomic per instance, so concurrent first writes share one inner map.
		variables.compute(instId, (k, vars) -> {
			Map<String, Object> map = vars == null ? new ConcurrentHashMap<String, Object>() : vars;
			map.put(name, value);
			return map;
		});
	}

	/**
	 * 获取变量
	 * 
	 * @param instId 流程实例ID
	 * @param name
	 * @return
	 */
	public Object getVariable(String instId, String name) {
		Map<String, Object> vars = variables.get(instId);
		return vars == null ? null : vars.get(name);
	}

	/**
	 * 移除变量，实例没有变量后一并移除
	 * 
	 * @param instId 流程实例ID
	 * @param name
	 */
	public void removeVariable(String instId, String name) {
		variables.computeIfPresent(instId, (k, vars) -> {
			vars.remove(name);
			// Returning null drops the instance entry once its last variable is gone.
			return vars.isEmpty() ? null : vars;
		});
	}
}
