/*
 * Stand-in for the IBPS form and business-object server's API (com.lc.ibps.form.*, com.lc.ibps.base.bo.*),
 * which runs as a separate service in the product and cannot be had here: one Spring service answering
 * IBoDefService, IBoInstanceService and IFormDefService from its own small tables in the service's database,
 * which it creates at start:
 *   IBPS_STUB_FORM_BO_DEF   BO definitions: ID_, CODE_, NAME_, VERSION_, PK_ (primary-key attribute),
 *                           FK_ (foreign-key attribute), SUB_DEFS_ (JSON array of sub-BOs: code, pk, fk, subBoDefs)
 *   IBPS_STUB_FORM_BO_INST  BO instance data: BO_CODE_, ID_, DATA_ (JSON object); all save modes in one table
 *   IBPS_STUB_FORM_DEF      form definitions: ID_, KEY_, NAME_, IS_MAIN_ (Y/N), BO_ID_, BO_CODE_
 */
package com.lc.ibps.form.api.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.form.api.IFormDefService;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The form and business-object server, answered from the stand-in tables.
 */
@Service
public class FormServiceStandIn implements IBoDefService, IBoInstanceService, IFormDefService {

	private final JdbcTemplate jdbcTemplate;

	public FormServiceStandIn(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@PostConstruct
	public void createTables() {
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS IBPS_STUB_FORM_BO_DEF (ID_ VARCHAR(64) NOT NULL, CODE_ VARCHAR(64) NOT NULL, "
				+ "NAME_ VARCHAR(128), VERSION_ INT NOT NULL DEFAULT 1, PK_ VARCHAR(64) DEFAULT 'id', FK_ VARCHAR(64), SUB_DEFS_ LONGTEXT, "
				+ "PRIMARY KEY (ID_), UNIQUE KEY UK_STUB_FORM_BO_DEF_CODE (CODE_, VERSION_))");
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS IBPS_STUB_FORM_BO_INST (BO_CODE_ VARCHAR(64) NOT NULL, ID_ VARCHAR(64) NOT NULL, "
				+ "DATA_ LONGTEXT, PRIMARY KEY (BO_CODE_, ID_))");
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS IBPS_STUB_FORM_DEF (ID_ VARCHAR(64) NOT NULL, KEY_ VARCHAR(64) NOT NULL, "
				+ "NAME_ VARCHAR(128), IS_MAIN_ CHAR(1) DEFAULT 'Y', BO_ID_ VARCHAR(64), BO_CODE_ VARCHAR(64), PRIMARY KEY (ID_))");
	}

	// ---------------------------------------------------------------- IBoDefService

	@Override
	public APIResult<BoDefPo> getByCode(String code) {
		return APIResult.call(() -> boDef(code, null));
	}

	@Override
	public APIResult<String> manage(String id) {
		return APIResult.call(() -> {
			List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT * FROM IBPS_STUB_FORM_BO_DEF WHERE ID_ = ?", id);
			if (rows.isEmpty()) {
				return null;
			}
			Map<String, Object> row = rows.get(0);
			Map<String, Object> def = new LinkedHashMap<String, Object>();
			def.put("id", row.get("ID_"));
			def.put("code", row.get("CODE_"));
			def.put("name", row.get("NAME_"));
			def.put("version", row.get("VERSION_"));
			def.put("pk", row.get("PK_"));
			def.put("fk", row.get("FK_"));
			Object subDefs = row.get("SUB_DEFS_");
			def.put("subBoDefs", subDefs == null ? new ArrayList<Object>() : JacksonUtil.getDTOList(subDefs.toString()));
			return JacksonUtil.toJsonString(def);
		});
	}

	// ---------------------------------------------------------------- IBoInstanceService

	@Override
	public APIResult<DataObjectModel> getDataObject(String saveType, String id, String code, Integer version) {
		return APIResult.call(() -> {
			BoDefPo boDef = requireBoDef(code, version);
			List<String> datas = jdbcTemplate.queryForList("SELECT DATA_ FROM IBPS_STUB_FORM_BO_INST WHERE BO_CODE_ = ? AND ID_ = ?",
					String.class, code, id);
			if (datas.isEmpty()) {
				StateEnum state = StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA;
				throw new BaseException(state.getCode(), String.format(state.getText(), code + ":" + id));
			}
			return new DataObjectModel(boDef, datas.get(0));
		});
	}

	@Override
	public APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo) {
		return APIResult.call(() -> {
			BoDefPo boDef = requireBoDef(dataObjectVo.getBoKey(), dataObjectVo.getVersion());
			String data = dataObjectVo.getData();
			return new DataObjectModel(boDef, data == null || data.trim().isEmpty() ? "{}" : data);
		});
	}

	@Override
	public APIResult<String> saveDataObject(String saveMode, String id, DataObjectVo dataObjectVo) {
		return APIResult.call(() -> {
			String code = requireBoDef(dataObjectVo.getBoKey(), dataObjectVo.getVersion()).getCode();
			String insert = "INSERT INTO IBPS_STUB_FORM_BO_INST (BO_CODE_, ID_, DATA_) VALUES (?, ?, ?)";
			jdbcTemplate.update("add".equals(saveMode) ? insert : insert + " ON DUPLICATE KEY UPDATE DATA_ = VALUES(DATA_)", code, id,
					dataObjectVo.getData());
			return id;
		});
	}

	// ---------------------------------------------------------------- IFormDefService

	@Override
	public APIResult<FormDefPo> getMainByFormKey(String formKey, boolean withBo) {
		return APIResult.call(() -> {
			List<Map<String, Object>> rows = jdbcTemplate.queryForList(
					"SELECT * FROM IBPS_STUB_FORM_DEF WHERE KEY_ = ? AND IS_MAIN_ = 'Y' ORDER BY ID_", formKey);
			if (rows.isEmpty()) {
				return null;
			}
			Map<String, Object> row = rows.get(0);
			FormDefPo form = new FormDefPo();
			form.setId(MapUtil.getString(row, "ID_"));
			form.setKey(MapUtil.getString(row, "KEY_"));
			form.setName(MapUtil.getString(row, "NAME_"));
			form.setMain(true);
			if (withBo && (row.get("BO_ID_") != null || row.get("BO_CODE_") != null)) {
				FormBoPo formBo = new FormBoPo();
				formBo.setFormId(form.getId());
				formBo.setBoId(MapUtil.getString(row, "BO_ID_"));
				formBo.setBoCode(MapUtil.getString(row, "BO_CODE_"));
				form.setFormBo(formBo);
			}
			return form;
		});
	}

	// ---------------------------------------------------------------- tables

	/**
	 * The BO definition with this code and version (version null: the highest), null if none.
	 */
	private BoDefPo boDef(String code, Integer version) {
		List<BoDefPo> defs;
		String select = "SELECT ID_, CODE_, NAME_, VERSION_, PK_ FROM IBPS_STUB_FORM_BO_DEF WHERE CODE_ = ?";
		if (version == null) {
			defs = jdbcTemplate.query(select + " ORDER BY VERSION_ DESC", (rs, i) -> mapBoDef(rs), code);
		} else {
			defs = jdbcTemplate.query(select + " AND VERSION_ = ?", (rs, i) -> mapBoDef(rs), code, version);
		}
		return defs.isEmpty() ? null : defs.get(0);
	}

	private BoDefPo requireBoDef(String code, Integer version) {
		BoDefPo boDef = boDef(code, version);
		if (boDef == null) {
			StateEnum state = StateEnum.ERROR_FORM_BO_NOT_EXIST;
			throw new BaseException(state.getCode(), String.format(state.getText(), version == null ? code : code + " v" + version));
		}
		return boDef;
	}

	private static BoDefPo mapBoDef(java.sql.ResultSet rs) throws java.sql.SQLException {
		BoDefPo boDef = new BoDefPo();
		boDef.setId(rs.getString("ID_"));
		boDef.setCode(rs.getString("CODE_"));
		boDef.setName(rs.getString("NAME_"));
		boDef.setVersion(rs.getInt("VERSION_"));
		boDef.setPkAttr(new BoDefPo.BoAttr(rs.getString("PK_")));
		return boDef;
	}
}
