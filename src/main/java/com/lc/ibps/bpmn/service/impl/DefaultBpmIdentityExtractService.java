/*
 * Expands identities (users and groups) into distinct user identities with one batch call to the
 * organization service. Each input becomes a PartyVo with its party type, and the service returns
 * users grouped by party id. A second pass then walks the inputs in their original order and adds
 * each user id once. extractUser reuses that expansion and reshapes each user into an id/name map.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 人员抽取：经组织服务把人员和组（组织、角色、岗位、用户组）展开为用户，按出现顺序去重
 */
@Service
public class DefaultBpmIdentityExtractService implements BpmIdentityExtractService {

	private IPartyUserService partyUserService;

	@Autowired
	public void setPartyUserService(IPartyUserService partyUserService) {
		this.partyUserService = partyUserService;
	}

	/**
	 * 展开为用户；组织里找不到的人员按原样保留
	 */
	@Override
	public List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> bpmIdentities) {
		// Null or empty input returns an empty, mutable list without calling the organization
		// service.
		List<BpmIdentity> users = new ArrayList<BpmIdentity>();
		if (BeanUtils.isEmpty(bpmIdentities)) {
			return users;
		}
		List<PartyVo> partys = new ArrayList<PartyVo>();
		for (BpmIdentity identity : bpmIdentities) {
			partys.add(new PartyVo(identity.getId(), BpmIdentityUtil.getPartyType(identity)));
		}
		APIResult<Map<String, List<DefaultPartyUserPo>>> result = partyUserService.findByPartys(partys);
		if (result.isFailed()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		// Null data is treated as an empty map, so every identity then falls into the no-members
		// branch below.
		Map<String, List<DefaultPartyUserPo>> partyUsers = result.getData() == null ? new HashMap<String, List<DefaultPartyUserPo>>() : result.getData();
		Set<String> userIds = new LinkedHashSet<String>();
		for (BpmIdentity identity : bpmIdentities) {
			List<DefaultPartyUserPo> list = partyUsers.get(identity.getId());
			if (BeanUtils.isEmpty(list)) {
				// With no members found, only a user-type identity is kept, once, with its own
				// name (possibly null) and type TYPE_EMPLOYEE. A group with no members contributes
				// nothing.
				if (BpmIdentityUtil.isUser(identity) && userIds.add(identity.getId())) {
					users.add(new DefaultBpmIdentity(identity.getId(), identity.getName(), BpmIdentityUtil.TYPE_EMPLOYEE));
				}
				continue;
			}
			for (DefaultPartyUserPo user : list) {
				// The LinkedHashSet rejects repeated ids while keeping first-seen order. For
				// example, role R {u1,u2}, then user u2, then org O {u3,u1} yields u1, u2, u3.
				if (userIds.add(user.getId())) {
					users.add(new DefaultBpmIdentity(user.getId(), user.getFullname(), BpmIdentityUtil.TYPE_EMPLOYEE));
				}
			}
		}
		return users;
	}

	/**
	 * 展开为用户信息：id、name
	 */
	@Override
	public List<Map<String, String>> extractUser(List<BpmIdentity> bpmIdentities) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Order follows extractBpmIdentity; each map holds only the id and name keys.
		for (BpmIdentity user : extractBpmIdentity(bpmIdentities)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", user.getId());
			map.put("name", user.getName());
			list.add(map);
		}
		return list;
	}
}
