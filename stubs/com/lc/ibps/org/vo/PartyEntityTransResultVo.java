/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: the answer of IPartyEntityService.trans.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The translation of each item (by task id): the names and type names of its executors, and the users they
 * stand for.
 */
public class PartyEntityTransResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, TransResultVo> transResultVos = new LinkedHashMap<String, TransResultVo>();

	public void addTransResultVo(TransResultVo vo) {
		transResultVos.put(vo.getId(), vo);
	}

	/**
	 * The translation of the item with this id, null if it was not asked for.
	 */
	public TransResultVo getTransResultVo(String id) {
		return transResultVos.get(id);
	}

	/**
	 * The translation of one item.
	 */
	public static class TransResultVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String queryName;
		private String queryTypeName;
		private List<String> userIds = new ArrayList<String>();

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * The executors' names, comma separated.
		 */
		public String getQueryName() {
			return queryName;
		}

		public void setQueryName(String queryName) {
			this.queryName = queryName;
		}

		/**
		 * The executors' type names, comma separated, each once.
		 */
		public String getQueryTypeName() {
			return queryTypeName;
		}

		public void setQueryTypeName(String queryTypeName) {
			this.queryTypeName = queryTypeName;
		}

		/**
		 * The users the executors stand for.
		 */
		public void setUserIds(List<String> userIds) {
			this.userIds = userIds == null ? new ArrayList<String>() : userIds;
		}

		/**
		 * Whether the user is one of the users the executors stand for.
		 */
		public boolean validateExecutor(String userId) {
			return userId != null && userIds.contains(userId);
		}
	}
}
