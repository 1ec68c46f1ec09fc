/*
 * Resolves user IDs through the organization service looked up from AppUtil. findNamesByIds makes
 * a single batch call that treats every ID as an employee party. findNamesStringByIds builds a
 * joined string on top of that map, and getUser fetches one user. A result that is not successful
 * gives an empty map or null.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * 组织人员工具（经组织服务）
 */
public class PartyUtil {

	/**
	 * 用户ID -> 姓名（找不到的用户不在其中）
	 */
	public static Map<String, String> findNamesByIds(List<String> userIds) {
		Map<String, String> names = new LinkedHashMap<String, String>();
		// Null or empty input returns the empty map without calling the service.
		if (BeanUtils.isEmpty(userIds)) {
			return names;
		}
		List<PartyVo> partys = new ArrayList<PartyVo>();
		for (String userId : userIds) {
			partys.add(new PartyVo(userId, BpmIdentityUtil.TYPE_EMPLOYEE));
		}
		APIResult<Map<String, List<DefaultPartyUserPo>>> result = AppUtil.getBean(IPartyUserService.class).findByPartys(partys);
		if (result.isSuccess() && result.getData() != null) {
			for (String userId : userIds) {
				// The service map is keyed by party ID, and only the first user in each list
				// supplies the name. Keys keep the input order, and a repeated ID is stored once.
				List<DefaultPartyUserPo> users = result.getData().get(userId);
				if (BeanUtils.isNotEmpty(users)) {
					names.put(userId, users.get(0).getFullname());
				}
			}
		}
		return names;
	}

	/**
	 * 用户姓名，逗号分隔（找不到的用户以ID代替）
	 */
	public static String findNamesStringByIds(List<String> userIds) {
		Map<String, String> names = findNamesByIds(userIds);
		StringJoiner joiner = new StringJoiner(",");
		// Walks the input rather than the map, so order and repeats are kept. For ["u1","u2"] with
		// only u1 found as "Name1", the result is "Name1,u2".
		for (String userId : userIds) {
			joiner.add(names.getOrDefault(userId, userId));
		}
		return joiner.toString();
	}

	/**
	 * 用户，没有时为 null
	 */
	public static PartyUserPo getUser(String userId) {
		APIResult<PartyUserPo> result = AppUtil.getBean(IPartyUserService.class).get(userId);
		return result.isSuccess() ? result.getData() : null;
	}
}
