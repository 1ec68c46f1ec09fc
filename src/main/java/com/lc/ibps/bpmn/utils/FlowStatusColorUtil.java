/*
 * Builds the legend for node statuses in a process diagram. It emits one entry per NodeStatus
 * constant, in declaration order, each colored from a fixed key-to-hex table, and ends with a
 * white not-run entry.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.image.BpmProcessStatusColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程图中节点状态的显示颜色
 */
public class FlowStatusColorUtil {

	/**
	 * Keyed by NodeStatus key. Map.ofEntries makes an immutable map and fails at class load on a
	 * duplicate key.
	 */
	private static final Map<String, String> COLORS = Map.ofEntries(Map.entry("start", "#1e9fff"),
			Map.entry("saveDraft", "#909399"), Map.entry("pending", "#ff9800"), Map.entry("agree", "#67c23a"),
			Map.entry("oppose", "#f56c6c"), Map.entry("abandon", "#b37feb"), Map.entry("reject", "#e6a23c"),
			Map.entry("rejectToPrevious", "#d48806"), Map.entry("rejectToStart", "#c41d7f"), Map.entry("skip", "#13c2c2"),
			Map.entry("manualEnd", "#303133"), Map.entry("signPassCancel", "#389e0d"), Map.entry("signNotPassCancel", "#cf1322"));

	private FlowStatusColorUtil() {
	}

	/** 每种节点状态（NodeStatus）的key、名称和颜色，最后为未执行（notRun） */
	public static List<BpmProcessStatusColor> getProcessStatusColorList() {
		List<BpmProcessStatusColor> list = new ArrayList<BpmProcessStatusColor>();
		for (NodeStatus status : NodeStatus.values()) {
			// A status whose key is listed gets its own color, so "agree" gets "#67c23a". Any
			// status missing from the table falls back to grey "#606266".
			list.add(new BpmProcessStatusColor(status.getKey(), status.getValue(), COLORS.getOrDefault(status.getKey(), "#606266")));
		}
		list.add(new BpmProcessStatusColor("notRun", "未执行", "#ffffff"));
		return list;
	}
}
