/*
 * Reads and rewrites process-definition XML with dom4j: the design file (defXml) and the deployed
 * BPMN (bpmnXml). Most helpers work on the first process element and its extensionElements, where
 * settings are stored as ibps-namespaced children. ext creates that container on demand and
 * replaceIbps swaps one child; setAttributes, getNewXml and mergeExt are built on those two. Other
 * helpers validate nodes and flows, prepare per-parent copies of call-activity subprocess
 * definitions, strip business-object, form and user settings, and rename the process key.
 * getNewXml and updateNewCallActivity fetch BpmDefineRepository through AppUtil.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * 流程定义XML（设计文件与发布的bpmnXml）的读写工具
 */
public class BpmDefineXmlUtil {

	public static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";
	/**
	 * mergeExt and clearBoAndUser compare a child's namespace URI with this one to tell IBPS
	 * settings apart from other extensions.
	 */
	public static final Namespace IBPS = Namespace.get("ibps", "http://www.lc.com/ibps");
	public static final Namespace ACTIVITI = Namespace.get("activiti", "http://activiti.org/bpmn");

	/** 清除业务与人员时删除的IBPS配置 */
	private static final List<String> BO_AND_USER = Arrays.asList("boDefine", "globalForm", "form", "users");

	/**
	 * Every helper here works only on the first child of the root named process.
	 */
	public static Element process(Document doc) {
		return doc.getRootElement().element("process");
	}

	/**
	 * 元素的 extensionElements，没有时作为第一个子元素加入
	 */
	public static Element ext(Element el) {
		Element ext = el.element("extensionElements");
		if (ext == null) {
			// The new container takes the parent's namespace and goes in at index 0 of dom4j's
			// live child list, which changes the document directly.
			ext = DocumentHelper.createElement(QName.get("extensionElements", el.getNamespace()));
			el.elements().add(0, ext);
		}
		return ext;
	}

	/**
	 * 扩展元素下的子元素，ext 为空时返回空
	 */
	public static Element child(Element ext, String name) {
		return ext == null ? null : ext.element(name);
	}

	/**
	 * 新建（替换已有的）ibps:name 元素
	 */
	public static Element replaceIbps(Element ext, String name) {
		// Only the first existing child with that name is removed. The new element is appended
		// last, so a replaced setting moves to the end.
		Element old = ext.element(name);
		if (old != null) {
			ext.remove(old);
		}
		return ext.addElement(QName.get(name, IBPS));
	}

	/**
	 * 容器（流程或子流程）中带ID的所有节点与连线，含子流程内的
	 */
	public static List<Element> nodes(Element container) {
		List<Element> list = new ArrayList<Element>();
		// Children with a blank or missing id are skipped along with their contents, so
		// extensionElements is excluded. Only subProcess is descended. For example, [start,
		// subProcess s {t1}, end] gives start, s, t1, end.
		for (Element el : container.elements()) {
			if (StringUtil.isNotBlank(el.attributeValue("id"))) {
				list.add(el);
				if ("subProcess".equals(el.getName())) {
					list.addAll(nodes(el));
				}
			}
		}
		return list;
	}

	/**
	 * 调用活动复制出的外部子流程的定义Key
	 */
	public static String callActivityKey(String parentDefKey, String nodeId) {
		// For example, parent key "leave" and node "ca1" give "leave_ca1".
		return parentDefKey + "_" + nodeId;
	}

	/**
	 * 把外部子流程定义改为父流程某调用活动节点专用的新定义（发布后成为新的定义记录）
	 */
	public static void updateNewCallActivity(IBpmDefine parent, String nodeId, String callActivityDefKey, BpmDefinePo define) {
		String defKey = callActivityKey(parent.getDefKey(), nodeId);
		if (StringUtil.isNotBlank(define.getBpmnXml())) {
			// 以原子流程发布的xml（含其配置）为设计文件
			define.setDefXml(define.getBpmnXml());
		}
		// The source id is kept in srcDefId before defId is cleared. The parent id and node id tie
		// the copy to its call-activity node.
		define.setSrcDefId(define.getDefId());
		define.setDefId(null);
		define.setParentDefId(parent.getDefId());
		define.setParentNodeId(nodeId);
		define.setDefKey(defKey);
		// The new key's current maximum version is taken as is; it is not incremented here.
		define.setVersion(AppUtil.getBean(BpmDefineRepository.class).getMaxVersion(defKey));
		define.setStatus(null);
		define.setIsMain(null);
		define.setMainDefId(null);
		define.setBpmnDefId(null);
		define.setBpmnDeployId(null);
		define.setCreateTime(null);
	}

	/**
	 * 顶层流程的调用活动改为调用本流程专用的外部子流程
	 */
	public static Document updateCallActivityElement(IBpmDefine bpmDefine, Document doc) {
		// Definitions that have a parent are returned unchanged. Only direct callActivity children
		// of the process are rewritten, not those inside subprocesses.
		if (StringUtil.isNotBlank(bpmDefine.getParentDefId())) {
			return doc;
		}
		for (Element callActivity : process(doc).elements("callActivity")) {
			// addAttribute overwrites any existing calledElement. For example, key "leave" and
			// activity "ca1" give "leave_ca1".
			callActivity.addAttribute("calledElement", callActivityKey(bpmDefine.getDefKey(), callActivity.attributeValue("id")));
		}
		return doc;
	}

	/**
	 * 外部子流程首次发布：标记为调用活动子流程，去掉原流程的状态属性
	 */
	public static void initCallActivitySetting(Document doc) {
		// replace=false keeps the other existing attributes. In dom4j, a null value removes the
		// attribute, so status and testStatus are dropped.
		setAttributes(doc, Arrays.asList(new Attribute("callActivity", "true"), new Attribute("status", null), new Attribute("testStatus", null)), false);
	}

	/**
	 * 校验节点：ID唯一，有开始和结束节点，连线的起点终点存在
	 */
	public static void checkBpmNode(Document doc) {
		Element process = process(doc);
		// The duplicate-id check covers nodes and flows at every subprocess depth. The first
		// failure throws and the remaining checks do not run.
		List<Element> nodes = nodes(process);
		Set<String> ids = new HashSet<String>();
		for (Element node : nodes) {
			if (!ids.add(node.attributeValue("id"))) {
				throw new ProcessDefException("节点ID【" + node.attributeValue("id") + "】重复");
			}
		}
		// Only direct children of the process count, so start or end events found only inside a
		// subprocess do not satisfy this check.
		if (process.element("startEvent") == null || process.element("endEvent") == null) {
			throw new ProcessDefException("流程缺少开始节点或结束节点");
		}
		for (Element node : nodes) {
			// Flows inside subprocesses are checked too. A flow with no sourceRef or no targetRef
			// fails.
			if ("sequenceFlow".equals(node.getName()) && !(ids.contains(node.attributeValue("sourceRef")) && ids.contains(node.attributeValue("targetRef")))) {
				throw new ProcessDefException("连线【" + node.attributeValue("id") + "】的起点或终点不存在");
			}
		}
	}

	/**
	 * 合并旧的bpmnXml：流程级的IBPS配置，新文档没有的元素和属性取旧的
	 */
	public static Document mergeBpmn(Document doc, Document oldDoc) {
		if (oldDoc != null) {
			// Only process-level settings are merged, not node-level ones. With no old document,
			// nothing changes and no container is created.
			mergeExt(ext(process(doc)), process(oldDoc).element("extensionElements"));
		}
		return doc;
	}

	/**
	 * 把旧扩展元素中的 ibps 配置合并到新扩展元素：新的没有的元素整个复制，都有的补上新的没有的属性
	 */
	public static void mergeExt(Element ext, Element oldExt) {
		if (oldExt == null) {
			return;
		}
		for (Element old : oldExt.elements()) {
			// Non-ibps children are never carried over. For example, old ibps:attributes a="1"
			// b="2" merged into new a="9" gives a="9" b="2".
			if (!IBPS.getURI().equals(old.getNamespaceURI())) {
				continue;
			}
			// Children are matched by local name, and only the first same-named child of the new
			// container is considered.
			Element cur = ext.element(old.getName());
			if (cur == null) {
				ext.add(old.createCopy());
				continue;
			}
			for (org.dom4j.Attribute attr : old.attributes()) {
				if (cur.attribute(attr.getQName()) == null) {
					cur.addAttribute(attr.getQName(), attr.getValue());
				}
			}
		}
	}

	/**
	 * 把流程属性写入 process/extensionElements/ibps:attributes；replace 为真时替换原有属性
	 */
	public static void setAttributes(Document doc, List<Attribute> attrs, boolean replace) {
		Element ext = ext(process(doc));
		// A replace or a missing element gives a fresh element. Otherwise attributes are added
		// onto the existing one, overwriting attributes of the same name.
		Element el = replace || ext.element("attributes") == null ? replaceIbps(ext, "attributes") : ext.element("attributes");
		for (Attribute attr : attrs) {
			el.addAttribute(attr.getName(), attr.getValue());
		}
	}

	/**
	 * 把流程设计的配置写入流程定义的bpmnXml：流程属性、业务对象、全局表单、排他网关连线条件
	 */
	public static String getNewXml(String defId, BpmDefineSetting setting) {
		// Starts from the stored bpmnXml of defId. It applies attributes, then the business
		// object, then the global form, then the flow conditions.
		BpmDefinePo define = AppUtil.getBean(BpmDefineRepository.class).getByDefId(defId, true);
		Document doc = Dom4jUtil.loadXml(define.getBpmnXml());
		Element ext = ext(process(doc));
		BpmDefineGlobal global = setting.getGlobal();
		// An empty attribute list leaves the existing ibps:attributes untouched; a non-empty one
		// replaces it entirely.
		if (BeanUtils.isNotEmpty(global.getAttributes())) {
			setAttributes(doc, global.getAttributes(), true);
		}
		if (global.getBoDefine() != null) {
			Element bo = replaceIbps(ext, "boDefine");
			bo.addAttribute("key", global.getBoDefine().getKey());
			// A null version adds no version attribute, because dom4j skips or removes attributes
			// with null values.
			bo.addAttribute("version", global.getBoDefine().getVersion() == null ? null : global.getBoDefine().getVersion().toString());
			bo.addAttribute("saveType", global.getBoDefine().getSaveType());
		}
		if (global.getGlobalForm() != null) {
			Element form = replaceIbps(ext, "globalForm");
			form.addAttribute("type", global.getGlobalForm().getType() == null ? null : global.getGlobalForm().getType().value());
			form.addAttribute("formValue", global.getGlobalForm().getFormValue());
		}
		// Conditions from all nodes are merged by flow id, and a later node overwrites an earlier
		// entry for the same flow.
		Map<String, String> conditions = new LinkedHashMap<String, String>();
		for (BpmDefineNode node : setting.getNodes()) {
			if (node.getConditions() != null) {
				conditions.putAll(node.getConditions());
			}
		}
		setConditions(process(doc), conditions);
		return doc.asXML();
	}

	private static void setConditions(Element process, Map<String, String> conditions) {
		for (Element flow : nodes(process)) {
			if (!"sequenceFlow".equals(flow.getName()) || !conditions.containsKey(flow.attributeValue("id"))) {
				continue;
			}
			String expr = conditions.get(flow.attributeValue("id"));
			Element cond = flow.element("conditionExpression");
			// The old conditionExpression is removed even when the new text is blank, so a blank
			// entry clears the condition. Flows not in the map are untouched. For example,
			// {f1:"${x>1}", f2:""} sets f1 and clears f2.
			if (cond != null) {
				flow.remove(cond);
			}
			if (StringUtil.isNotBlank(expr)) {
				// The expression is added as plain text in the flow's own namespace.
				flow.addElement(QName.get("conditionExpression", flow.getNamespace())).setText(expr);
			}
		}
	}

	/**
	 * 清除流程的业务对象、表单与节点人员配置（bpmnXml 与设计文件）
	 */
	public static void clearBoAndUser(BpmDefinePo bpmDef, Document doc) {
		// The passed document is cleaned in place, and serializing it is left to the caller.
		// defXml is reloaded, cleaned and written back, and is left unchanged when it yields no
		// document.
		clearBoAndUser(doc);
		Document defDoc = Dom4jUtil.loadXml(bpmDef.getDefXml());
		if (defDoc != null) {
			clearBoAndUser(defDoc);
			bpmDef.setDefXml(defDoc.asXML());
		}
		bpmDef.setBoCode(null);
		bpmDef.setBoVersion(null);
		bpmDef.setFormKey(null);
	}

	private static void clearBoAndUser(Document doc) {
		List<Element> remove = new ArrayList<Element>();
		// Matches are collected first and detached afterwards, so child lists are not changed
		// while they are being iterated.
		collect(doc.getRootElement(), remove);
		for (Element el : remove) {
			el.detach();
		}
	}

	private static void collect(Element el, List<Element> remove) {
		for (Element child : el.elements()) {
			// A matching element is removed together with its whole subtree. Every other child is
			// searched, so settings on nodes at any depth are found.
			if (IBPS.getURI().equals(child.getNamespaceURI()) && BO_AND_USER.contains(child.getName())) {
				remove.add(child);
			} else {
				collect(child, remove);
			}
		}
	}

	/**
	 * 设计文件中流程的Key与名称改为新的
	 */
	public static void replaceDefXmlMsg(String newDefKey, String oldDefKey, BpmDefineXmlPo xmlPo, String newDefName) {
		xmlPo.setDefXml(renameProcess(xmlPo.getDefXml(), oldDefKey, newDefKey, newDefName));
	}

	/**
	 * 发布的bpmnXml中流程的Key与名称改为新的
	 */
	public static void replaceBpmnXmlMsg(String newDefKey, String oldDefKey, BpmDefineXmlPo xmlPo, String newDefName) {
		xmlPo.setBpmnXml(renameProcess(xmlPo.getBpmnXml(), oldDefKey, newDefKey, newDefName));
	}

	private static String renameProcess(String xml, String oldDefKey, String newDefKey, String newDefName) {
		Document doc = Dom4jUtil.loadXml(xml);
		// When loadXml yields no document, the string is returned unchanged.
		if (doc == null) {
			return xml;
		}
		renameProcess(doc, oldDefKey, newDefKey, newDefName);
		return doc.asXML();
	}

	/**
	 * 流程ID改为新Key（图形平面的引用一并改），名称不为空时改名称
	 */
	public static void renameProcess(Document doc, String oldDefKey, String newDefKey, String newDefName) {
		Element process = process(doc);
		// The id is always replaced. The name is replaced only when non-blank. Only diagram planes
		// that referenced oldDefKey are repointed; shapes keep their node references.
		process.addAttribute("id", newDefKey);
		if (StringUtil.isNotBlank(newDefName)) {
			process.addAttribute("name", newDefName);
		}
		for (Element diagram : doc.getRootElement().elements("BPMNDiagram")) {
			for (Element plane : diagram.elements("BPMNPlane")) {
				if (plane.attributeValue("bpmnElement") != null && plane.attributeValue("bpmnElement").equals(oldDefKey)) {
					plane.addAttribute("bpmnElement", newDefKey);
				}
			}
		}
	}
}
