/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: the request of IPartyEntityService.trans.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What to translate: for each item (a task id) the parties that execute it, and the user asking.
 */
public class PartyEntityTransVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private List<TransVo> transVos = new ArrayList<TransVo>();

	public PartyEntityTransVo() {
	}

	public PartyEntityTransVo(String userId) {
		this.userId = userId;
	}

	/**
	 * The user asking (the current user).
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<TransVo> getTransVos() {
		return transVos;
	}

	public void setTransVos(List<TransVo> transVos) {
		this.transVos = transVos == null ? new ArrayList<TransVo>() : transVos;
	}

	public PartyEntityTransVo addTransVo(String id, List<PartyVo> executors) {
		transVos.add(new TransVo(id, executors));
		return this;
	}

	/**
	 * One item (a task id) and its executors.
	 */
	public static class TransVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private List<PartyVo> executors = new ArrayList<PartyVo>();

		public TransVo() {
		}

		public TransVo(String id, List<PartyVo> executors) {
			this.id = id;
			setExecutors(executors);
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<PartyVo> getExecutors() {
			return executors;
		}

		public void setExecutors(List<PartyVo> executors) {
			this.executors = executors == null ? new ArrayList<PartyVo>() : executors;
		}
	}
}
