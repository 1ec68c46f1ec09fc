/*
 * Helpers for command variables. They set or clear the two business-data saving options, flatten a
 * variable map to values that can be stored as JSON, and fill global variables from their
 * definitions. DefaultBpmBoService's start listener reads both option keys back.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 命令中的流程变量：业务数据保存选项、流程定义的全局变量
 */
public class BpmCmdVariableUtil {

	/** 变量：是否保存业务数据 */
	public static final String IS_SAVE_BUSINESS_DATA = "isSaveBusinessData_";
	/** 变量：保存业务数据的模式（add、update、default ...） */
	public static final String SAVE_BUSINESS_DATA_MODE = "saveBusinessDataMode_";

	/**
	 * 设置是否保存业务数据，为空时移除
	 */
	public static void setIsSaveBusinessData(ActionCmd cmd, Boolean isSave) {
		// Removing the flag makes the listener's Boolean.TRUE check fail, just as an explicit
		// false would.
		if (isSave == null) {
			cmd.removeVariable(IS_SAVE_BUSINESS_DATA);
		} else {
			cmd.addVariable(IS_SAVE_BUSINESS_DATA, isSave);
		}
	}

	/**
	 * 设置保存业务数据的模式
	 */
	public static void setSaveBusinessDataMode(ActionCmd cmd, String mode) {
		cmd.addVariable(SAVE_BUSINESS_DATA_MODE, mode);
	}

	/**
	 * 转为可存为JSON的变量：simple 为真时只保留空值、字符串、数字、布尔、日期和枚举（枚举转为名称）
	 */
	public static Map<String, Object> transferVars(Map<String, Object> vars, boolean simple) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (vars == null) {
			return result;
		}
		// The result keeps the input's iteration order. Enums always become their name. For
		// example, {a: enum X, b: a List} gives {a:"X"} when simple is true and {a:"X", b: the
		// list} when it is false.
		vars.forEach((k, v) -> {
			if (v instanceof Enum) {
				result.put(k, ((Enum<?>) v).name());
			} else if (!simple || v == null || v instanceof CharSequence || v instanceof Number || v instanceof Boolean || v instanceof Date) {
				result.put(k, v);
			}
		});
		return result;
	}

	/**
	 * 按流程定义的变量设置全局变量：取 vars 中的值，没有时取默认值，按变量的数据类型转换后放入 params
	 */
	public static Map<String, Object> setGlobalVariable(Map<String, Object> vars, List<IBpmVariableDefine> defs, Map<String, Object> params) {
		// Keys in vars that have no definition are ignored. A missing or null value falls back to
		// the default. For example, an absent "x" with default "5" stores "5" converted by the
		// definition's data type.
		for (IBpmVariableDefine def : defs) {
			Object value = vars == null ? null : vars.get(def.getKey());
			if (value == null) {
				value = def.getDefaultVal();
			}
			// Non-null values go through toString before conversion. A null value is kept as an
			// explicit null entry. The params map passed in is filled and returned as the same
			// instance.
			params.put(def.getKey(), value == null ? null : BpmVariableDefine.getValue(def.getDataType(), value.toString()));
		}
		return params;
	}
}
