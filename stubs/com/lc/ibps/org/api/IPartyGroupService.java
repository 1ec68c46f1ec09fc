/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: the group service.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.List;

/**
 * Groups of the organisation (org, role, position, group).
 */
public interface IPartyGroupService {

	/**
	 * The groups with these ids (or aliases, key "alias"), in that order, for showing process history.
	 */
	APIResult<List<PartyGroupPo>> loadForBpmnHistoryByIds(IdKeyVo idKeyVo);
}
