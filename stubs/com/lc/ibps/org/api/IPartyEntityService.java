/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: the party entity service.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.vo.ExtractUserVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.List;

/**
 * Parties in general (users and groups).
 */
public interface IPartyEntityService {

	/**
	 * For each item, the names of its executors, their type names and the users they stand for.
	 */
	APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo transVo);

	/**
	 * The ids of the parties given by type and alias, in the same order (null where none is found).
	 */
	APIResult<List<String>> transAlias2Id(List<ExtractUserVo> extractUsers);
}
