/*
 * Repository for process definitions that offers keyed lookups through the definition query DAO
 * and a listing narrowed to the caller's management rights. The listing needs the authorization
 * repository, injected lazily, to get the definition keys a non-super user may manage. parse turns
 * imported XML into a new definition object. It accepts either a BPMN definitions document or a
 * wrapper holding JSON data with design and BPMN XML. It then normalizes namespaces, derives
 * missing BPMN XML and fills status defaults.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmDefinitionXmlUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程定义 仓库实现
 */
@Repository
public class BpmDefineRepositoryImpl extends AbstractRepository<String, BpmDefinePo, BpmDefine> implements BpmDefineRepository {

	private BpmDefineQueryDao bpmDefineQueryDao;
	private BpmAuthRepository bpmAuthRepository;

	@Autowired
	public void setBpmDefineQueryDao(BpmDefineQueryDao bpmDefineQueryDao) {
		this.bpmDefineQueryDao = bpmDefineQueryDao;
	}

	/**
	 * Lazy injection defers resolving the authorization repository until query first needs it.
	 */
	@Autowired
	@Lazy
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	@Override
	public Class<BpmDefinePo> getPoClass() {
		return BpmDefinePo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getQueryDao() {
		return bpmDefineQueryDao;
	}

	@Override
	public BpmDefinePo getByDefKey(String defKey, boolean withData) {
		// withData is passed to the statement together with the key; this lookup calls the DAO
		// directly rather than a base-class finder.
		return bpmDefineQueryDao.getByKey("getMainByDefKey", b().a("defKey", defKey).a("withData", withData).p());
	}

	@Override
	public List<BpmDefinePo> findByDefKey(String defKey) {
		return findByKey("findByDefKey", null, b().a("defKey", defKey).p());
	}

	@Override
	public BpmDefinePo getByDefId(String defId) {
		// The single-argument form always asks for withData false.
		return getByDefId(defId, false);
	}

	@Override
	public BpmDefinePo getByDefId(String defId, boolean withData) {
		return bpmDefineQueryDao.getByKey("getByDefId", b().a("defId", defId).a("withData", withData).p());
	}

	@Override
	public BpmDefinePo getByBpmnDefId(String bpmnDefId) {
		return bpmDefineQueryDao.getByKey("getByBpmnDefId", bpmnDefId);
	}

	@Override
	public String getDefIdByBpmnDefId(String bpmnDefId) {
		BpmDefinePo po = getByBpmnDefId(bpmnDefId);
		// Yields null when no definition has that BPMN definition id.
		return po == null ? null : po.getId();
	}

	@Override
	public List<BpmDefinePo> findByCreatorId(String userId) {
		return findByKey("findByCreatorId", null, userId);
	}

	@Override
	public List<BpmDefinePo> findCallActivity(String parentDefId) {
		return findByKey("findCallActivity", null, parentDefId);
	}

	@Override
	public BpmDefinePo getCallActivity(String parentDefId, String nodeId, String defKey) {
		return bpmDefineQueryDao.getByKey("getCallActivity", b().a("parentDefId", parentDefId).a("nodeId", nodeId).a("defKey", defKey).p());
	}

	@Override
	public Integer getMaxVersion(String defKey) {
		// The highest version is read through countByKey, which returns the statement's numeric
		// result for the definition key.
		return bpmDefineQueryDao.countByKey("getMaxVersion", defKey);
	}

	@Override
	public List<BpmDefinePo> findByBoCodes(String... codes) {
		// The varargs array is wrapped as a list for the codes parameter; calling with no codes
		// passes an empty list.
		return findByKey("findByBoCodes", null, b().a("codes", Arrays.asList(codes)).p());
	}

	@Override
	public List<BpmDefinePo> findByBoCodeVersion(String code, int version) {
		return findByKey("findByBoCodeVersion", null, b().a("code", code).a("version", version).p());
	}

	@Override
	public List<BpmDefinePo> query(QueryFilter queryFilter, String userId, boolean isSuper) {
		// Super users get the plain query with no right filters added.
		if (!isSuper) {
			// Management rights are requested with quoted keys and without the rights map, so only
			// the comma list such as "'A','B'" is used.
			String actRights = (String) bpmAuthRepository.getActRightByUserId(userId, "management", false, true).get("authIds");
			queryFilter.addParamsFilter("isNeedRight", "yes");
			queryFilter.addParamsFilter("rightUserId", userId);
			// If the user is authorized for no definition keys, actRights is left out while
			// isNeedRight and rightUserId are still added.
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
		}
		return query(queryFilter);
	}

	@Override
	public BpmDefinePo parse(String xml, DataFormat format) {
		Element root = Dom4jUtil.loadXml(xml).getRootElement();
		BpmDefinePo po = new BpmDefinePo();
		// For a BPMN document, the definition key and name come from the process element's id and
		// name, and the whole text is kept as the design XML.
		if ("definitions".equals(root.getName())) {
			Element process = root.element("process");
			po.setDefKey(process.attributeValue("id"));
			po.setName(process.attributeValue("name"));
			po.setDefXml(xml);
		} else {
			// data：定义的属性与导入的附属数据（reminders、auths、formRights ...）的JSON，key 即属性名
			if (StringUtil.isNotBlank(root.elementText("data"))) {
				// readerForUpdating writes the JSON properties onto the existing po instead of
				// creating a new object; malformed JSON is raised as a definition-file-format
				// error.
				try {
					JacksonUtil.getMapper().readerForUpdating(po).readValue(root.elementText("data"));
				} catch (IOException e) {
					throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getCode(), StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getText(), e);
				}
			}
			po.setDefXml(root.elementText("defXml"));
			po.setBpmnXml(root.elementText("bpmnXml"));
		}
		// The namespace transform runs for both input forms, and it runs before BPMN XML is
		// generated from the design XML.
		po.setDefXml(BpmDefinitionXmlUtil.transXmlns(po.getDefXml()));
		// The definitions form never sets BPMN XML, so it is always generated from the design; the
		// wrapper form only generates it when bpmnXml was empty.
		if (StringUtil.isBlank(po.getBpmnXml())) {
			po.setBpmnXml(BpmDefinitionXmlUtil.convertBpmnXmlByDesignFile(null, po));
		}
		// Status falls back to deploy and test status to test only when the import left them
		// blank, and isMain is set to Y unconditionally.
		po.setStatus(StringUtil.isBlank(po.getStatus()) ? "deploy" : po.getStatus());
		po.setTestStatus(StringUtil.isBlank(po.getTestStatus()) ? "test" : po.getTestStatus());
		po.setIsMain("Y");
		return po;
	}
}
