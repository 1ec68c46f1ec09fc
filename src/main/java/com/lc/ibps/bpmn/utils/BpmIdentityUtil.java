package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程参与者工具：人员的类型为 employee；组的类型为 party，groupType 为组类型（org、role、position、group）
 */
public class BpmIdentityUtil {

	public static final String TYPE_EMPLOYEE = "employee";
	public static final String TYPE_PARTY = "party";

	/**
	 * 解析指定的节点人员 [{"nodeId":"..","executors":[{"id":"..","name":"..","type":"employee|org|role|position|group"}]}]，
	 * 得到 节点ID -> 人员
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Map<String, List<BpmIdentity>> getBpmIdentity(String nodeUsers) {
		Map<String, List<BpmIdentity>> map = new LinkedHashMap<String, List<BpmIdentity>>();
		for (Map node : JacksonUtil.getDTOList(nodeUsers)) {
			String nodeId = (String) node.get("nodeId");
			List<Map> executors = (List<Map>) node.get("executors");
			if (StringUtil.isBlank(nodeId) || BeanUtils.isEmpty(executors)) {
				continue;
			}
			List<BpmIdentity> list = new ArrayList<BpmIdentity>();
			for (Map executor : executors) {
				list.add(create((String) executor.get("id"), (String) executor.get("name"), (String) executor.get("type")));
			}
			map.put(nodeId, list);
		}
		return map;
	}

	/**
	 * 由组织类型（employee 或组类型）构造参与者
	 */
	public static BpmIdentity create(String id, String name, String partyType) {
		if (StringUtil.isBlank(partyType) || TYPE_EMPLOYEE.equals(partyType)) {
			return new DefaultBpmIdentity(id, name, TYPE_EMPLOYEE);
		}
		BpmIdentity identity = new DefaultBpmIdentity(id, name, TYPE_PARTY);
		identity.setGroupType(partyType);
		return identity;
	}

	/**
	 * 是否为人员
	 */
	public static boolean isUser(BpmIdentity identity) {
		return StringUtil.isBlank(identity.getType()) || TYPE_EMPLOYEE.equals(identity.getType()) || "user".equals(identity.getType());
	}

	/**
	 * 参与者的组织类型：人员为 employee，组为其组类型
	 */
	public static String getPartyType(BpmIdentity identity) {
		if (isUser(identity)) {
			return TYPE_EMPLOYEE;
		}
		return StringUtil.isNotBlank(identity.getGroupType()) ? identity.getGroupType() : identity.getType();
	}
}
