package com.lc.ibps.bpmn.api.identity;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.List;
import java.util.Map;

/**
 * 人员抽取服务：把组织、角色、岗位等身份展开为具体用户
 */
public interface BpmIdentityExtractService {

	/**
	 * 展开为用户身份
	 * 
	 * @param bpmIdentities
	 * @return
	 */
	List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> bpmIdentities);

	/**
	 * 展开为用户信息（id、name等）
	 * 
	 * @param bpmIdentities
	 * @return
	 */
	List<Map<String, String>> extractUser(List<BpmIdentity> bpmIdentities);
}
