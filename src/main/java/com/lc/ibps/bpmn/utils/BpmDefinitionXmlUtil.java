package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.helper.BpmDefineSettinglBuilder;
import com.lc.ibps.bpmn.model.define.DefaultExtForm;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 流程定义：设计文件的规范化、节点解析与定义属性的更新
 */
public class BpmDefinitionXmlUtil {

	/**
	 * 设计文件为空、不能解析或没有流程时不可用
	 */
	public static boolean isNotAvailable(IBpmDefine bpmDefine) {
		if (bpmDefine == null || StringUtil.isBlank(bpmDefine.getDefXml())) {
			return true;
		}
		try {
			return BpmDefineXmlUtil.process(Dom4jUtil.loadXml(bpmDefine.getDefXml())) == null;
		} catch (IllegalArgumentException e) {
			return true;
		}
	}

	/**
	 * 规范设计文件的命名空间：带前缀的BPMN元素改用默认命名空间，根元素声明 ibps 与 activiti 前缀
	 */
	public static String transXmlns(String defXml) {
		if (StringUtil.isBlank(defXml)) {
			return defXml;
		}
		Document doc = Dom4jUtil.loadXml(defXml);
		Element root = doc.getRootElement();
		toDefaultNamespace(root);
		if (root.getNamespaceForPrefix("ibps") == null) {
			root.addNamespace("ibps", BpmDefineXmlUtil.IBPS.getURI());
		}
		if (root.getNamespaceForPrefix("activiti") == null) {
			root.addNamespace("activiti", BpmDefineXmlUtil.ACTIVITI.getURI());
		}
		return doc.asXML();
	}

	private static void toDefaultNamespace(Element el) {
		if (BpmDefineXmlUtil.BPMN_NS.equals(el.getNamespaceURI()) && StringUtil.isNotEmpty(el.getNamespacePrefix())) {
			el.setQName(QName.get(el.getName(), BpmDefineXmlUtil.BPMN_NS));
		}
		for (Element child : el.elements()) {
			toDefaultNamespace(child);
		}
	}

	/**
	 * 由设计文件生成发布到引擎的bpmnXml：流程ID为定义Key，用户任务带扩展元素，会签节点带会签人员集合与完成条件
	 */
	public static String convertBpmnXmlByDesignFile(NatProDefineService natProDefineService, IBpmDefine bpmDefine) {
		if (StringUtil.isBlank(bpmDefine.getDefXml())) {
			return null;
		}
		Document doc = Dom4jUtil.loadXml(bpmDefine.getDefXml());
		if (doc.getRootElement().getNamespaceForPrefix("activiti") == null) {
			doc.getRootElement().addNamespace("activiti", BpmDefineXmlUtil.ACTIVITI.getURI());
		}
		Element process = BpmDefineXmlUtil.process(doc);
		String defKey = StringUtil.isBlank(bpmDefine.getDefKey()) ? process.attributeValue("id") : bpmDefine.getDefKey();
		BpmDefineXmlUtil.renameProcess(doc, process.attributeValue("id"), defKey, bpmDefine.getName());
		BpmDefineXmlUtil.ext(process);
		for (Element node : BpmDefineXmlUtil.nodes(process)) {
			if ("userTask".equals(node.getName())) {
				convertUserTask(node);
			}
		}
		return doc.asXML();
	}

	private static void convertUserTask(Element task) {
		BpmDefineXmlUtil.ext(task);
		Element loop = task.element("multiInstanceLoopCharacteristics");
		if (loop == null) {
			return;
		}
		String var = "signUser_" + task.attributeValue("id");
		task.addAttribute(QName.get("assignee", BpmDefineXmlUtil.ACTIVITI), "${" + var + "}");
		loop.addAttribute(QName.get("collection", BpmDefineXmlUtil.ACTIVITI), "${signUserResolver.resolve(execution)}");
		loop.addAttribute(QName.get("elementVariable", BpmDefineXmlUtil.ACTIVITI), var);
		Element condition = loop.element("completionCondition");
		if (condition == null) {
			condition = loop.addElement(QName.get("completionCondition", loop.getNamespace()));
		}
		condition.setText("${signCompleteCondition.isComplete(execution)}");
	}

	/**
	 * 校验删除的用户任务节点上没有未完成的任务
	 */
	public static void validateDeleteedNode(BpmTaskRepository bpmTaskRepository, BpmTaskReminderRepository bpmTaskReminderRepository,
			IBpmDefine bpmDefine, Document doc, Document oldDoc) {
		Set<String> deleted = new HashSet<String>();
		resolveUserRange("id", BpmDefineXmlUtil.process(oldDoc).elements(), deleted);
		Set<String> current = new HashSet<String>();
		resolveUserRange("id", BpmDefineXmlUtil.process(doc).elements(), current);
		deleted.removeAll(current);
		if (deleted.isEmpty()) {
			return;
		}
		List<BpmTaskPo> tasks = bpmTaskRepository.findByDefIdAndNodes(bpmDefine.getDefId(), new ArrayList<String>(deleted));
		if (BeanUtils.isNotEmpty(tasks)) {
			throw new ProcessDefException("节点【" + tasks.get(0).getNodeId() + "】还有未完成的任务，不能删除");
		}
	}

	/**
	 * 催办：nodeIdSetAll 为所有节点ID，nodeIdSet 为用户任务节点ID
	 */
	public static void resolveReminders(String idTag, List<Element> elements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		resolve(idTag, elements, nodeIdSetAll, nodeIdSet, null, "userTask");
	}

	/**
	 * 表单权限：nodeIdSetAll 为所有节点ID，nodeIdSet 为用户任务节点ID
	 */
	public static void resolveFormRights(String idTag, List<Element> elements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		resolve(idTag, elements, nodeIdSetAll, nodeIdSet, null, "userTask");
	}

	/**
	 * 触发流程：nodeIdSetAll 为所有节点ID，nodeIdSet 为用户任务节点ID
	 */
	public static void resolveTrigerFlows(String idTag, List<Element> elements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		resolve(idTag, elements, nodeIdSetAll, nodeIdSet, null, "userTask");
	}

	/**
	 * 动作设置：用户任务节点ID
	 */
	public static void resolveActionSetting(String idTag, List<Element> elements, Set<String> nodeIdSet) {
		resolve(idTag, elements, new HashSet<String>(), nodeIdSet, null, "userTask");
	}

	/**
	 * 自定义人员：用户任务节点ID
	 */
	public static void resolveUserRange(String idTag, List<Element> elements, Set<String> nodeIdSet) {
		resolve(idTag, elements, new HashSet<String>(), nodeIdSet, null, "userTask");
	}

	/**
	 * 外部子流程：nodeIdSet 为流程顶层的调用活动节点ID，nodeCallActivityMap 为节点ID -> 调用的流程Key
	 */
	public static void resolveCallActivity(String idTag, List<Element> elements, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap) {
		resolve(idTag, elements, nodeIdSetAll, nodeIdSet, nodeCallActivityMap, "callActivity");
	}

	private static void resolve(String idTag, List<Element> elements, Set<String> all, Set<String> set, Map<String, String> called, String type) {
		for (Element el : elements) {
			String id = el.attributeValue(idTag);
			if (StringUtil.isBlank(id) || "sequenceFlow".equals(el.getName())) {
				continue;
			}
			all.add(id);
			if (type.equals(el.getName())) {
				set.add(id);
				if (called != null) {
					called.put(id, el.attributeValue("calledElement"));
				}
			}
			// 调用活动只取顶层的（与发布外部子流程一致）
			if ("subProcess".equals(el.getName()) && called == null) {
				resolve(idTag, el.elements(), all, set, null, type);
			}
		}
	}

	/**
	 * 版本号设为该Key的下一个版本
	 */
	public static void setVersion(BpmDefineRepository bpmDefineRepository, BpmDefinePo bpmDef) {
		bpmDef.setVersion(bpmDefineRepository.getMaxVersion(bpmDef.getDefKey()));
	}

	/**
	 * 校验配置中排他网关的连线条件：非空的条件须为 ${...} 表达式
	 */
	public static void gatewayValidate(String data) {
		for (BpmDefineNode node : BpmDefineSettinglBuilder.build(data).getNodes()) {
			if (!NodeType.EXCLUSIVEGATEWAY.getKey().equals(node.getNodeType()) || node.getConditions() == null) {
				continue;
			}
			for (Map.Entry<String, String> condition : node.getConditions().entrySet()) {
				String expr = condition.getValue();
				if (StringUtil.isNotBlank(expr) && !expr.trim().matches("(?s)\\$\\{.*\\S.*\\}")) {
					throw new ProcessDefException("排他网关【" + node.getId() + "】的连线【" + condition.getKey() + "】条件不正确：" + expr);
				}
			}
		}
	}

	public static void updateStatusTestStatus(List<Attribute> attrs, BpmDefinePo po) {
		String status = getAttrValue(attrs, "status");
		String testStatus = getAttrValue(attrs, "testStatus");
		if (StringUtil.isNotBlank(status)) {
			po.setStatus(status);
		}
		if (StringUtil.isNotBlank(testStatus)) {
			po.setTestStatus(testStatus);
		}
	}

	public static void updateBoInfo(BpmDefineSetting setting, BpmDefinePo po) {
		if (setting.getGlobal().getBoDefine() != null) {
			po.setBoCode(setting.getGlobal().getBoDefine().getKey());
			po.setBoVersion(setting.getGlobal().getBoDefine().getVersion());
		}
	}

	/**
	 * 全局表单为在线表单时记录表单Key，否则清空
	 */
	public static void updateFormInfo(BpmDefineSetting setting, BpmDefinePo po) {
		DefaultExtForm form = setting.getGlobal().getGlobalForm();
		if (form != null) {
			po.setFormKey(FormCategory.INNER.equals(form.getType()) ? form.getFormValue() : null);
		}
	}

	/**
	 * 名称、分类
	 */
	public static void updateOtherInfo(List<Attribute> attrs, BpmDefinePo po) {
		String name = getAttrValue(attrs, "name");
		String typeId = getAttrValue(attrs, "typeId");
		if (StringUtil.isNotBlank(name)) {
			po.setName(name);
		}
		if (StringUtil.isNotBlank(typeId)) {
			po.setTypeId(typeId);
		}
	}

	public static void updateIconSetting(BpmDefinePo po, String icon, String iconBgColor) {
		po.setIcon(icon);
		po.setIconBgColor(iconBgColor);
	}

	public static String getAttrValue(List<Attribute> attrs, String name) {
		if (attrs != null) {
			for (Attribute attr : attrs) {
				if (name.equals(attr.getName())) {
					return attr.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * 复制前校验：原定义存在、新Key未被使用；返回带定义XML的原定义
	 */
	public static BpmDefinePo validation(BpmDefineRepository bpmDefineRepository, String oldDefId, String newDefKey) {
		BpmDefinePo po = bpmDefineRepository.getByDefId(oldDefId, true);
		if (po == null) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ID_DOES_NOT_EXIST.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_ID_DOES_NOT_EXIST.getText(), oldDefId), oldDefId);
		}
		if (StringUtil.isBlank(newDefKey)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getText());
		}
		if (BeanUtils.isNotEmpty(bpmDefineRepository.findByDefKey(newDefKey))) {
			throw new ProcessDefException("流程定义key【" + newDefKey + "】已存在");
		}
		return po;
	}

	/**
	 * 复制的bpmnXml中，调用本流程外部子流程（Key以旧Key开头）的调用活动改为调用新Key的
	 */
	public static void replaceBpmnXmlCallActCalledElement(BpmDefineRepository bpmDefineRepository, String newDefKey, String oldDefKey, BpmDefineXmlPo xmlPo) {
		Document doc = Dom4jUtil.loadXml(xmlPo.getBpmnXml());
		for (Element callActivity : BpmDefineXmlUtil.process(doc).elements("callActivity")) {
			String called = callActivity.attributeValue("calledElement");
			if (!called.startsWith(oldDefKey)) {
				continue;
			}
			BpmDefinePo define = bpmDefineRepository.getByDefKey(called, false);
			if (define != null && StringUtil.isNotBlank(define.getParentDefId())) {
				callActivity.addAttribute("calledElement", newDefKey + called.substring(oldDefKey.length()));
			}
		}
		xmlPo.setBpmnXml(doc.asXML());
	}

	/**
	 * 复制为草稿（主版本）
	 */
	public static void setDraftAttr(BpmDefinePo po, String bpmnDefId, String bpmnDeployId, String mainDefId, String uid, int version) {
		po.setBpmnDefId(bpmnDefId);
		po.setBpmnDeployId(bpmnDeployId);
		setCopyAttr(po, mainDefId == null ? po.getDefId() : mainDefId, uid, version);
	}

	/**
	 * 复制后发布：发布复制的bpmnXml，成为新Key的第一个版本
	 */
	public static void setDeployAttr(NatProDefineService natProDefineService, String newDefKey, BpmDefinePo po, String newDefId,
			BpmDefineXmlPo xmlPo, String uid) {
		try {
			String deployId = natProDefineService.deploy("", po.getName(), xmlPo.getBpmnXml());
			po.setBpmnDeployId(deployId);
			po.setBpmnDefId(natProDefineService.getProcessDefinitionIdByDeployId(deployId));
		} catch (UnsupportedEncodingException e) {
			throw new BaseException(e);
		}
		po.setDefKey(newDefKey);
		po.setTestStatus("test");
		setCopyAttr(po, newDefId, uid, 1);
	}

	private static void setCopyAttr(BpmDefinePo po, String mainDefId, String uid, int version) {
		Date now = new Date();
		po.setMainDefId(mainDefId);
		po.setIsMain("Y");
		po.setVersion(version);
		po.setCreateBy(uid);
		po.setUpdateBy(uid);
		po.setCreateTime(now);
		po.setUpdateTime(now);
	}
}
