/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: the user service.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.List;
import java.util.Map;

/**
 * Users of the organisation.
 */
public interface IPartyUserService {

	/**
	 * The user with this id; the data is null when there is none.
	 */
	APIResult<PartyUserPo> get(String userId);

	/**
	 * For each party (a user, or a group: org, role, position, group), by party id, the users it stands for.
	 */
	APIResult<Map<String, List<DefaultPartyUserPo>>> findByPartys(List<PartyVo> partys);

	/**
	 * For each org id, the org's managers.
	 */
	APIResult<Map<String, List<DefaultPartyUserPo>>> findByOrgManagers(List<String> orgIds);
}
