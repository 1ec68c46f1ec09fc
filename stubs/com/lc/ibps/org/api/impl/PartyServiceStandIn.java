/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: one Spring service answering IPartyUserService,
 * IPartyGroupService, IPartyEmployeeService and IPartyEntityService from its own small tables in the
 * service's database, which it creates at start:
 *   IBPS_STUB_PARTY_USER        users with their person (employee) data: ID_, ACCOUNT_, FULLNAME_, IS_SUPER_ (Y/N),
 *                               MOBILE_, EMAIL_, WC_ACCOUNT_ (WeChat), DD_ACCOUNT_ (DingTalk)
 *   IBPS_STUB_PARTY_GROUP       groups: ID_, TYPE_ (org, role, position, group), NAME_, ALIAS_
 *   IBPS_STUB_PARTY_GROUP_USER  members: GROUP_ID_, USER_ID_, IS_MANAGER_ (Y/N)
 */
package com.lc.ibps.org.api.impl;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.constant.EmployeeVar;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyGroupService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.ExtractUserVo;
import com.lc.ibps.org.vo.IdKeyVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;
import com.lc.ibps.org.vo.PartyVo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The organisation server, answered from the stand-in tables.
 */
@Service
public class PartyServiceStandIn implements IPartyUserService, IPartyGroupService, IPartyEmployeeService, IPartyEntityService {

	/** Party type of a single user. */
	public static final String TYPE_EMPLOYEE = "employee";
	public static final String TYPE_ORG = "org";

	private static final Map<String, String> TYPE_NAMES = new LinkedHashMap<String, String>();

	static {
		TYPE_NAMES.put(TYPE_EMPLOYEE, "员工");
		TYPE_NAMES.put(TYPE_ORG, "组织");
		TYPE_NAMES.put("role", "角色");
		TYPE_NAMES.put("position", "岗位");
		TYPE_NAMES.put("group", "用户组");
	}

	private final JdbcTemplate jdbcTemplate;

	private final NamedParameterJdbcTemplate namedJdbcTemplate;

	public PartyServiceStandIn(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
		this.namedJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
	}

	@PostConstruct
	public void createTables() {
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS IBPS_STUB_PARTY_USER (ID_ VARCHAR(64) NOT NULL, ACCOUNT_ VARCHAR(64) NOT NULL, "
				+ "FULLNAME_ VARCHAR(128), IS_SUPER_ CHAR(1) DEFAULT 'N', MOBILE_ VARCHAR(32), EMAIL_ VARCHAR(128), "
				+ "WC_ACCOUNT_ VARCHAR(64), DD_ACCOUNT_ VARCHAR(64), PRIMARY KEY (ID_), UNIQUE KEY UK_STUB_PARTY_USER_ACCOUNT (ACCOUNT_))");
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS IBPS_STUB_PARTY_GROUP (ID_ VARCHAR(64) NOT NULL, TYPE_ VARCHAR(32) NOT NULL, "
				+ "NAME_ VARCHAR(128), ALIAS_ VARCHAR(64), PRIMARY KEY (ID_))");
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS IBPS_STUB_PARTY_GROUP_USER (GROUP_ID_ VARCHAR(64) NOT NULL, USER_ID_ VARCHAR(64) NOT NULL, "
				+ "IS_MANAGER_ CHAR(1) DEFAULT 'N', PRIMARY KEY (GROUP_ID_, USER_ID_))");
	}

	// ---------------------------------------------------------------- IPartyUserService

	@Override
	public APIResult<PartyUserPo> get(String userId) {
		return APIResult.call(() -> {
			List<DefaultPartyUserPo> users = usersBy("ID_", single(userId));
			return users.isEmpty() ? null : users.get(0);
		});
	}

	@Override
	public APIResult<Map<String, List<DefaultPartyUserPo>>> findByPartys(List<PartyVo> partys) {
		return APIResult.call(() -> {
			Map<String, List<DefaultPartyUserPo>> result = new LinkedHashMap<String, List<DefaultPartyUserPo>>();
			if (partys == null || partys.isEmpty()) {
				return result;
			}
			List<String> userIds = new ArrayList<String>();
			List<String> groupIds = new ArrayList<String>();
			for (PartyVo party : partys) {
				if (party == null || party.getId() == null) {
					continue;
				}
				(isUserType(party.getType()) ? userIds : groupIds).add(party.getId());
			}
			for (DefaultPartyUserPo user : usersBy("ID_", userIds)) {
				user.setPartyId(user.getId());
				user.setPartyType(TYPE_EMPLOYEE);
				result.computeIfAbsent(user.getId(), k -> new ArrayList<DefaultPartyUserPo>()).add(user);
			}
			for (Map.Entry<String, List<DefaultPartyUserPo>> entry : membersOf(groupIds, null, false).entrySet()) {
				result.computeIfAbsent(entry.getKey(), k -> new ArrayList<DefaultPartyUserPo>()).addAll(entry.getValue());
			}
			return result;
		});
	}

	@Override
	public APIResult<Map<String, List<DefaultPartyUserPo>>> findByOrgManagers(List<String> orgIds) {
		return APIResult.call(() -> membersOf(orgIds, TYPE_ORG, true));
	}

	// ---------------------------------------------------------------- IPartyGroupService

	@Override
	public APIResult<List<PartyGroupPo>> loadForBpmnHistoryByIds(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			List<PartyGroupPo> result = new ArrayList<PartyGroupPo>();
			if (idKeyVo == null || idKeyVo.getIds().isEmpty()) {
				return result;
			}
			String column = IdKeyVo.KEY_ALIAS.equals(idKeyVo.getKey()) ? "ALIAS_" : "ID_";
			Map<String, PartyGroupPo> byKey = new LinkedHashMap<String, PartyGroupPo>();
			for (PartyGroupPo group : groupsBy(column, idKeyVo.getIds(), null)) {
				byKey.put("ALIAS_".equals(column) ? group.getAlias() : group.getId(), group);
			}
			for (String key : idKeyVo.getIds()) {
				PartyGroupPo group = byKey.get(key);
				if (group != null) {
					result.add(group);
				}
			}
			return result;
		});
	}

	// ---------------------------------------------------------------- IPartyEmployeeService

	@Override
	public APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo) {
		return APIResult.call(() -> employees(idKeyVo, false));
	}

	@Override
	public APIResult<Map<String, Map<String, String>>> transferWithAttr(IdKeyVo idKeyVo) {
		return APIResult.call(() -> employees(idKeyVo, true));
	}

	private Map<String, Map<String, String>> employees(IdKeyVo idKeyVo, boolean withAttr) {
		Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
		if (idKeyVo == null || idKeyVo.getIds().isEmpty()) {
			return result;
		}
		String column = IdKeyVo.KEY_ACCOUNT.equals(idKeyVo.getKey()) ? "ACCOUNT_" : "ID_";
		String sql = "SELECT * FROM IBPS_STUB_PARTY_USER WHERE " + column + " IN (:keys) ORDER BY ACCOUNT_";
		namedJdbcTemplate.query(sql, new MapSqlParameterSource("keys", idKeyVo.getIds()), (ResultSet rs) -> {
			Map<String, String> employee = new LinkedHashMap<String, String>();
			employee.put(EmployeeVar.ID.getKey(), rs.getString("ID_"));
			employee.put(EmployeeVar.ACCOUNT.getKey(), rs.getString("ACCOUNT_"));
			employee.put(EmployeeVar.NAME.getKey(), rs.getString("FULLNAME_"));
			employee.put(EmployeeVar.MOBILE.getKey(), rs.getString("MOBILE_"));
			employee.put(EmployeeVar.MAIL.getKey(), rs.getString("EMAIL_"));
			employee.put(EmployeeVar.WECHAT.getKey(), rs.getString("WC_ACCOUNT_"));
			if (withAttr) {
				employee.put(EmployeeVar.DING_TALK.getKey(), rs.getString("DD_ACCOUNT_"));
			}
			result.put(rs.getString("ID_"), employee);
		});
		return result;
	}

	// ---------------------------------------------------------------- IPartyEntityService

	@Override
	public APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo transVo) {
		return APIResult.call(() -> {
			PartyEntityTransResultVo result = new PartyEntityTransResultVo();
			if (transVo == null) {
				return result;
			}
			Set<String> userIds = new LinkedHashSet<String>();
			Set<String> groupIds = new LinkedHashSet<String>();
			for (PartyEntityTransVo.TransVo item : transVo.getTransVos()) {
				for (PartyVo party : item.getExecutors()) {
					if (party != null && party.getId() != null) {
						(isUserType(party.getType()) ? userIds : groupIds).add(party.getId());
					}
				}
			}
			Map<String, String> userNames = new LinkedHashMap<String, String>();
			for (DefaultPartyUserPo user : usersBy("ID_", userIds)) {
				userNames.put(user.getId(), user.getFullname());
			}
			Map<String, PartyGroupPo> groups = new LinkedHashMap<String, PartyGroupPo>();
			for (PartyGroupPo group : groupsBy("ID_", groupIds, null)) {
				groups.put(group.getId(), group);
			}
			Map<String, List<DefaultPartyUserPo>> members = membersOf(groupIds, null, false);
			for (PartyEntityTransVo.TransVo item : transVo.getTransVos()) {
				List<String> names = new ArrayList<String>();
				Set<String> typeNames = new LinkedHashSet<String>();
				Set<String> itemUserIds = new LinkedHashSet<String>();
				for (PartyVo party : item.getExecutors()) {
					if (party == null || party.getId() == null) {
						continue;
					}
					if (isUserType(party.getType())) {
						if (userNames.containsKey(party.getId())) {
							names.add(userNames.get(party.getId()));
							typeNames.add(TYPE_NAMES.get(TYPE_EMPLOYEE));
							itemUserIds.add(party.getId());
						}
						continue;
					}
					PartyGroupPo group = groups.get(party.getId());
					if (group == null) {
						continue;
					}
					names.add(group.getName());
					typeNames.add(TYPE_NAMES.getOrDefault(group.getType(), group.getType()));
					for (DefaultPartyUserPo member : members.getOrDefault(group.getId(), new ArrayList<DefaultPartyUserPo>())) {
						itemUserIds.add(member.getId());
					}
				}
				PartyEntityTransResultVo.TransResultVo vo = new PartyEntityTransResultVo.TransResultVo();
				vo.setId(item.getId());
				vo.setQueryName(String.join(",", names));
				vo.setQueryTypeName(String.join(",", typeNames));
				vo.setUserIds(new ArrayList<String>(itemUserIds));
				result.addTransResultVo(vo);
			}
			return result;
		});
	}

	@Override
	public APIResult<List<String>> transAlias2Id(List<ExtractUserVo> extractUsers) {
		return APIResult.call(() -> {
			List<String> ids = new ArrayList<String>();
			if (extractUsers == null) {
				return ids;
			}
			for (ExtractUserVo vo : extractUsers) {
				String id = null;
				if (vo != null && vo.getKeyStr() != null) {
					if (isUserType(vo.getType())) {
						List<DefaultPartyUserPo> users = usersBy("ACCOUNT_", single(vo.getKeyStr()));
						id = users.isEmpty() ? null : users.get(0).getId();
					} else {
						List<PartyGroupPo> groups = groupsBy("ALIAS_", single(vo.getKeyStr()), vo.getType());
						id = groups.isEmpty() ? null : groups.get(0).getId();
					}
				}
				ids.add(id);
			}
			return ids;
		});
	}

	// ---------------------------------------------------------------- tables

	private static boolean isUserType(String type) {
		return type == null || TYPE_EMPLOYEE.equalsIgnoreCase(type) || "user".equalsIgnoreCase(type);
	}

	private static List<String> single(String value) {
		List<String> list = new ArrayList<String>();
		if (value != null) {
			list.add(value);
		}
		return list;
	}

	private List<DefaultPartyUserPo> usersBy(String column, Collection<String> keys) {
		if (keys == null || keys.isEmpty()) {
			return new ArrayList<DefaultPartyUserPo>();
		}
		String sql = "SELECT * FROM IBPS_STUB_PARTY_USER WHERE " + column + " IN (:keys) ORDER BY ACCOUNT_";
		return namedJdbcTemplate.query(sql, new MapSqlParameterSource("keys", keys), (rs, i) -> mapUser(rs));
	}

	private List<PartyGroupPo> groupsBy(String column, Collection<String> keys, String type) {
		if (keys == null || keys.isEmpty()) {
			return new ArrayList<PartyGroupPo>();
		}
		MapSqlParameterSource params = new MapSqlParameterSource("keys", keys);
		String sql = "SELECT * FROM IBPS_STUB_PARTY_GROUP WHERE " + column + " IN (:keys)";
		if (type != null) {
			sql += " AND TYPE_ = :type";
			params.addValue("type", type);
		}
		return namedJdbcTemplate.query(sql + " ORDER BY NAME_", params, (rs, i) -> {
			PartyGroupPo group = new PartyGroupPo();
			group.setId(rs.getString("ID_"));
			group.setType(rs.getString("TYPE_"));
			group.setName(rs.getString("NAME_"));
			group.setAlias(rs.getString("ALIAS_"));
			return group;
		});
	}

	/**
	 * For each group id, its members (only its managers when managersOnly), of groups of the given type when
	 * type is not null.
	 */
	private Map<String, List<DefaultPartyUserPo>> membersOf(Collection<String> groupIds, String type, boolean managersOnly) {
		Map<String, List<DefaultPartyUserPo>> result = new LinkedHashMap<String, List<DefaultPartyUserPo>>();
		if (groupIds == null || groupIds.isEmpty()) {
			return result;
		}
		MapSqlParameterSource params = new MapSqlParameterSource("groupIds", groupIds);
		StringBuilder sql = new StringBuilder("SELECT u.*, m.GROUP_ID_ AS PARTY_ID_, g.TYPE_ AS PARTY_TYPE_ FROM IBPS_STUB_PARTY_GROUP_USER m ")
				.append("JOIN IBPS_STUB_PARTY_USER u ON u.ID_ = m.USER_ID_ JOIN IBPS_STUB_PARTY_GROUP g ON g.ID_ = m.GROUP_ID_ ")
				.append("WHERE m.GROUP_ID_ IN (:groupIds)");
		if (type != null) {
			sql.append(" AND g.TYPE_ = :type");
			params.addValue("type", type);
		}
		if (managersOnly) {
			sql.append(" AND m.IS_MANAGER_ = 'Y'");
		}
		sql.append(" ORDER BY m.GROUP_ID_, u.ACCOUNT_");
		namedJdbcTemplate.query(sql.toString(), params, (ResultSet rs) -> {
			DefaultPartyUserPo user = mapUser(rs);
			user.setPartyId(rs.getString("PARTY_ID_"));
			user.setPartyType(rs.getString("PARTY_TYPE_"));
			result.computeIfAbsent(user.getPartyId(), k -> new ArrayList<DefaultPartyUserPo>()).add(user);
		});
		return result;
	}

	private static DefaultPartyUserPo mapUser(ResultSet rs) throws SQLException {
		DefaultPartyUserPo user = new DefaultPartyUserPo();
		user.setId(rs.getString("ID_"));
		user.setAccount(rs.getString("ACCOUNT_"));
		user.setFullname(rs.getString("FULLNAME_"));
		user.setSuper("Y".equalsIgnoreCase(rs.getString("IS_SUPER_")));
		return user;
	}
}
