/*
 * Keeps per-thread state for process engine calls in one map held by a TransmittableThreadLocal.
 * The map holds action commands keyed by instance ID, the last command set, and the tasks created
 * for each instance. getContextLocal creates the map lazily and the nested maps appear on first
 * use. Worker threads share the caller's map by passing it to setContextLocal.
 */
package com.lc.ibps.bpmn.api.context;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流程引擎调用的线程上下文：按流程实例保存动作命令和本次调用产生的任务。
 * <p>
 * 上下文是一个Map，工作线程可通过 {@link #getContextLocal()} / {@link #setContextLocal(Map)} 共享调用线程的上下文。
 */
public class BpmnContextUtil {

	/** 动作命令，key为流程实例ID */
	private static final String ACTION_CMD = "bpmn.actionCmd";

	/** 最近一次设置的动作命令 */
	private static final String LAST_ACTION_CMD = "bpmn.lastActionCmd";

	/** 本次调用产生的任务，key为流程实例ID */
	private static final String INST_TASKS = "bpmn.instTasks";

	/** 没有流程实例ID时使用的key */
	private static final String EMPTY_KEY = "";

	private static final TransmittableThreadLocal<Map<String, Object>> CONTEXT_LOCAL = new TransmittableThreadLocal<Map<String, Object>>();

	private BpmnContextUtil() {
	}

	/**
	 * 获取当前线程的上下文，没有则创建
	 * 
	 * @return
	 */
	public static Map<String, Object> getContextLocal() {
		Map<String, Object> context = CONTEXT_LOCAL.get();
		// A ConcurrentHashMap because worker threads handed the same map may write to it at the
		// same time.
		if (context == null) {
			context = new ConcurrentHashMap<String, Object>();
			CONTEXT_LOCAL.set(context);
		}
		return context;
	}

	/**
	 * 设置当前线程的上下文（工作线程共享调用线程的上下文）
	 * 
	 * @param contextLocal
	 */
	public static void setContextLocal(Map<String, Object> contextLocal) {
		// Null unbinds the map, so the next getContextLocal call starts a fresh one.
		if (contextLocal == null) {
			CONTEXT_LOCAL.remove();
			return;
		}
		CONTEXT_LOCAL.set(contextLocal);
	}

	/**
	 * 设置动作命令，按命令的流程实例ID保存
	 * 
	 * @param actionCmd
	 */
	public static void setActionCmd(ActionCmd actionCmd) {
		if (actionCmd == null) {
			return;
		}
		getActionCmdMap().put(key(actionCmd.getInstId()), actionCmd);
		// Also kept as the fallback for getActionCmd, so each call replaces the previous fallback,
		// whatever the instance.
		getContextLocal().put(LAST_ACTION_CMD, actionCmd);
	}

	/**
	 * 获取流程实例的动作命令；该实例没有时（如本次调用中启动的子流程）返回最近设置的命令
	 * 
	 * @param instId 流程实例ID
	 * @return
	 */
	public static ActionCmd getActionCmd(String instId) {
		ActionCmd actionCmd = getActionCmdMap().get(key(instId));
		// Example: with command A set for instance i1, getActionCmd("i2") finds no entry for i2
		// and returns A; the result is null only if no command was ever set on this map.
		if (actionCmd == null) {
			actionCmd = (ActionCmd) getContextLocal().get(LAST_ACTION_CMD);
		}
		return actionCmd;
	}

	/**
	 * 记录本次调用中产生的任务
	 * 
	 * @param instId 流程实例ID
	 * @param task
	 */
	public static void addTask(String instId, IBpmTask task) {
		if (task == null) {
			return;
		}
		Map<String, Set<IBpmTask>> taskMap = getTaskMap();
		// The set keeps insertion order and drops duplicates, and it is synchronized because tasks
		// may be added from several threads.
		Set<IBpmTask> tasks = taskMap.computeIfAbsent(key(instId), k -> Collections.synchronizedSet(new LinkedHashSet<IBpmTask>()));
		tasks.add(task);
	}

	/**
	 * 获取本次调用中流程实例产生的任务
	 * 
	 * @param instId
	 * @return 没有时返回null
	 */
	public static Set<IBpmTask> getByInstId(String instId) {
		return getTaskMap().get(key(instId));
	}

	/**
	 * 清除流程实例的任务记录
	 * 
	 * @param instId
	 */
	public static void clearTaskByInstId(String instId) {
		getTaskMap().remove(key(instId));
	}

	/**
	 * 清除当前线程的全部上下文
	 */
	public static void cleanAll() {
		CONTEXT_LOCAL.remove();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, ActionCmd> getActionCmdMap() {
		return (Map<String, ActionCmd>) getContextLocal().computeIfAbsent(ACTION_CMD, k -> new ConcurrentHashMap<String, ActionCmd>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Set<IBpmTask>> getTaskMap() {
		return (Map<String, Set<IBpmTask>>) getContextLocal().computeIfAbsent(INST_TASKS, k -> new ConcurrentHashMap<String, Set<IBpmTask>>());
	}

	/**
	 * Null becomes EMPTY_KEY because ConcurrentHashMap rejects null keys.
	 */
	private static String key(String instId) {
		return instId == null ? EMPTY_KEY : instId;
	}
}
