/*
 * Holds every field of a process action command as plain mutable state behind the ActionCmd
 * accessors. Variables, transit variables and node assignees live in insertion-ordered maps
 * created with the object. They are never null, and callers add to them rather than replace them.
 * The request attributes are transient, so they are lost when the command is serialized.
 */
package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;

/**
 * 流程动作命令的公共部分
 */
public abstract class BaseActionCmd implements ActionCmd {

	/**
	 * Fixed serialization id; changing it stops commands serialized under the old id from
	 * deserializing.
	 */
	private static final long serialVersionUID = 2373514093786284012L;

	/** 流程变量 */
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();

	/** 传递变量 */
	private Map<String, Object> transitVars = new LinkedHashMap<String, Object>();

	/** 指定的节点人员 */
	private Map<String, List<BpmIdentity>> bpmIdentities = new LinkedHashMap<String, List<BpmIdentity>>();

	/** 流程实例ID */
	private String instId;

	/** 业务主键 */
	private String businessKey;

	/** 业务数据 */
	private String busData;

	/** 业务数据保存模式 */
	private String dataMode;

	/** 跳转目标节点 */
	private String destination;

	/** 跳转类型 */
	private String jumpType;

	/** 当前用户 */
	private String curUser;

	/**
	 * Like curAccount, it has no default and stays null unless set.
	 */
	private String curUserName;

	private String curAccount;

	/** 发起人 */
	private String startUser;

	/**
	 * The start user and start user name are exposed only on this class, not through ActionCmd.
	 */
	private String startUserName;

	private String tenantId;

	/** 操作IP */
	private String optIp;

	/** 数据版本 */
	private int version;

	/** 表单选项 */
	private String formOptions;

	/** 前端指定的节点人员（JSON） */
	private String nodeUsers;

	/** 是否直接处理会签 */
	private Boolean directHandlerSign;

	/** 驳回后的后手处理模式 */
	private String backHandMode;

	/** 是否超级用户 */
	private boolean superUser;

	/** 日志上下文 */
	private Map<String, String> mdc;

	/** 请求属性，不参与序列化 */
	private transient RequestAttributes servletRequestAttributes;

	@Override
	public Map<String, Object> getVariables() {
		// Returns the live map, so changes made by callers affect the command directly.
		return variables;
	}

	/**
	 * 把变量合并到已有的流程变量中
	 */
	@Override
	public void setVariables(Map<String, Object> variables) {
		// A null argument is ignored. Existing keys are overwritten and keys missing from the
		// argument are kept, so this cannot clear variables; use removeVariable for that.
		if (variables != null) {
			this.variables.putAll(variables);
		}
	}

	@Override
	public Object getVariable(String key) {
		return variables.get(key);
	}

	@Override
	public void addVariable(String key, Object value) {
		// Replaces any existing value for the key.
		variables.put(key, value);
	}

	@Override
	public Object removeVariable(String key) {
		// Returns the removed value, or null when the key was absent.
		return variables.remove(key);
	}

	@Override
	public Map<String, Object> getTransitVars() {
		// Returns the live map, so writes go straight into the command.
		return transitVars;
	}

	@Override
	public Object getTransitVars(String key) {
		return transitVars.get(key);
	}

	@Override
	public void addTransitVars(String key, Object value) {
		transitVars.put(key, value);
	}

	@Override
	public Map<String, List<BpmIdentity>> getBpmIdentities() {
		return bpmIdentities;
	}

	@Override
	public List<BpmIdentity> getBpmIdentity(String nodeId) {
		return bpmIdentities.get(nodeId);
	}

	/**
	 * 追加节点人员
	 */
	@Override
	public void addBpmIdentity(String nodeId, List<BpmIdentity> identities) {
		// A null list is ignored, but an empty list still creates an empty entry for the node.
		if (identities == null) {
			return;
		}
		List<BpmIdentity> list = bpmIdentities.get(nodeId);
		if (list == null) {
			list = new ArrayList<BpmIdentity>();
			bpmIdentities.put(nodeId, list);
		}
		// Identities accumulate: adding [a] and then [b] for node N leaves [a, b], and duplicates
		// are not filtered.
		list.addAll(identities);
	}

	@Override
	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	@Override
	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	@Override
	public String getBusData() {
		return busData;
	}

	public void setBusData(String busData) {
		this.busData = busData;
	}

	@Override
	public String getDataMode() {
		return dataMode;
	}

	public void setDataMode(String dataMode) {
		this.dataMode = dataMode;
	}

	@Override
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	@Override
	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	@Override
	public String getCurUser() {
		return curUser;
	}

	public void setCurUser(String curUser) {
		this.curUser = curUser;
	}

	@Override
	public String getCurUserName() {
		return curUserName;
	}

	public void setCurUserName(String curUserName) {
		this.curUserName = curUserName;
	}

	@Override
	public String getCurAccount() {
		return curAccount;
	}

	public void setCurAccount(String curAccount) {
		this.curAccount = curAccount;
	}

	public String getStartUser() {
		return startUser;
	}

	public void setStartUser(String startUser) {
		this.startUser = startUser;
	}

	public String getStartUserName() {
		return startUserName;
	}

	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	@Override
	public int getVersion() {
		// Defaults to 0 when never set.
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	@Override
	public String getNodeUsers() {
		return nodeUsers;
	}

	public void setNodeUsers(String nodeUsers) {
		this.nodeUsers = nodeUsers;
	}

	@Override
	public Boolean getDirectHandlerSign() {
		// Boolean, so an unset value (null) can be told apart from false.
		return directHandlerSign;
	}

	public void setDirectHandlerSign(Boolean directHandlerSign) {
		this.directHandlerSign = directHandlerSign;
	}

	@Override
	public String getBackHandMode() {
		return backHandMode;
	}

	public void setBackHandMode(String backHandMode) {
		this.backHandMode = backHandMode;
	}

	@Override
	public boolean isSuperUser() {
		return superUser;
	}

	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}

	@Override
	public Map<String, String> getMDC() {
		// Null unless setMDC was called; unlike the variable maps, there is no empty-map default.
		return mdc;
	}

	public void setMDC(Map<String, String> mdc) {
		this.mdc = mdc;
	}

	@Override
	public RequestAttributes getServletRequestAttributes() {
		// Null after deserialization because the field is transient.
		return servletRequestAttributes;
	}

	public void setServletRequestAttributes(RequestAttributes servletRequestAttributes) {
		this.servletRequestAttributes = servletRequestAttributes;
	}
}
