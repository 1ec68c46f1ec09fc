/*
 * Describes the payload of a process action: engine variables, transit variables that stay within
 * the call, assignees per node id, business data, the jump target and details of the acting user.
 */
package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;

/**
 * 流程动作命令：流程变量、传递变量、业务数据、人员、跳转目标等
 */
public interface ActionCmd extends Serializable {

	/**
	 * 流程变量（会带入流程引擎）
	 */
	Map<String, Object> getVariables();

	/**
	 * 合并流程变量
	 */
	void setVariables(Map<String, Object> variables);

	/**
	 * Single-key accessors over the process variables returned by getVariables.
	 */
	Object getVariable(String key);

	void addVariable(String key, Object value);

	Object removeVariable(String key);

	/**
	 * 传递变量（只在本次调用中传递，不进入流程引擎）
	 */
	Map<String, Object> getTransitVars();

	/**
	 * Single-key counterpart of getTransitVars().
	 */
	Object getTransitVars(String key);

	void addTransitVars(String key, Object value);

	/**
	 * 指定的节点人员，key为节点ID
	 */
	Map<String, List<BpmIdentity>> getBpmIdentities();

	/**
	 * Assignees for one node id, as held in getBpmIdentities.
	 */
	List<BpmIdentity> getBpmIdentity(String nodeId);

	void addBpmIdentity(String nodeId, List<BpmIdentity> bpmIdentities);

	String getInstId();

	String getBusinessKey();

	String getBusData();

	String getDataMode();

	String getDestination();

	String getJumpType();

	String getCurUser();

	String getCurUserName();

	String getCurAccount();

	String getTenantId();

	String getOptIp();

	int getVersion();

	String getFormOptions();

	String getNodeUsers();

	Boolean getDirectHandlerSign();

	String getBackHandMode();

	boolean isSuperUser();

	/**
	 * 日志上下文（MDC）
	 */
	Map<String, String> getMDC();

	/**
	 * 发起请求的属性（不参与序列化）
	 */
	RequestAttributes getServletRequestAttributes();
}
