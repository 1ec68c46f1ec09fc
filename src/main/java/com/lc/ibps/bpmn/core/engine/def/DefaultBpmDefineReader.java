/*
 * Turns a stored definition's BPMN XML into a tree of node models and keeps the result in memory
 * per definition id. getBpmProcDefine loads the definition from the repository on a cache miss,
 * parses it once and stores the model; getNode and findNodeByType walk every node, including those
 * inside embedded subprocesses. Parsing first reads the process-level extension (global form,
 * business object, attributes, variables). It then builds nodes from recognised child elements,
 * links them by sequence flows and recurses into subprocesses. Until cleanCache is called for an
 * id, its earlier model keeps being returned even after the definition changes.
 */
package com.lc.ibps.bpmn.core.engine.def;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.model.define.DefaultExtForm;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程定义读取器：解析定义的bpmnXml为节点模型，按定义ID缓存
 */
@Service
public class DefaultBpmDefineReader implements IBpmDefineReader {

	/**
	 * Keyed by definition id; an entry stays until cleanCache removes it, with no size limit or
	 * expiry.
	 */
	private final Map<String, BpmProcDefine> cache = new ConcurrentHashMap<String, BpmProcDefine>();

	private BpmDefineRepository bpmDefineRepository;

	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	/**
	 * 定义不存在或没有bpmnXml时返回空
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId) {
		if (StringUtil.isBlank(defId)) {
			return null;
		}
		// Check-then-put without a lock: two threads that miss at the same time both parse, and
		// the later put replaces the earlier model.
		BpmProcDefine procDefine = cache.get(defId);
		if (procDefine == null) {
			BpmDefinePo define = bpmDefineRepository.getByDefId(defId, true);
			// Missing definitions are not cached, so each lookup of an unknown id goes to the
			// repository again.
			if (define == null || StringUtil.isBlank(define.getBpmnXml())) {
				return null;
			}
			procDefine = parse(define);
			cache.put(defId, procDefine);
		}
		// The double cast through the wildcard lets the one concrete model be returned as whatever
		// extend-define type the caller asks for; it is unchecked.
		return (IBpmProcDefine<T>) (IBpmProcDefine<?>) procDefine;
	}

	@Override
	public IBpmNodeDefine getNode(String defId, String nodeId) {
		for (IBpmNodeDefine node : allNodes(getBpmProcDefine(defId))) {
			// Search is depth-first in list order, so a top-level node is found before a
			// subprocess node with the same id; an unknown defId gives an empty walk and null.
			if (node.getNodeId().equals(nodeId)) {
				return node;
			}
		}
		return null;
	}

	@Override
	public List<IBpmNodeDefine> findNodeByType(String defId, NodeType nodeType) {
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : allNodes(getBpmProcDefine(defId))) {
			// An unknown or blank defId yields an empty list, not null.
			if (node.getType() == nodeType) {
				list.add(node);
			}
		}
		return list;
	}

	@Override
	public void cleanCache(String defId) {
		// Null is skipped because ConcurrentHashMap rejects null keys.
		if (defId != null) {
			cache.remove(defId);
		}
	}

	/**
	 * 所有节点，含子流程中的
	 */
	private List<IBpmNodeDefine> allNodes(IBpmProcDefine<?> procDefine) {
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		if (procDefine == null) {
			return list;
		}
		for (IBpmNodeDefine node : procDefine.getBpmNodeDefineList()) {
			list.add(node);
			// Recursion follows nested subprocesses to any depth, and each child list follows its
			// subprocess node. Example: [start, sub(a, b), end] flattens to start, sub, a, b, end.
			if (node instanceof SubProcNodeDefine) {
				list.addAll(allNodes(((SubProcNodeDefine) node).getBpmChildProcDefine()));
			}
		}
		return list;
	}

	private BpmProcDefine parse(BpmDefinePo define) {
		Element process = BpmDefineXmlUtil.process(Dom4jUtil.loadXml(define.getBpmnXml()));
		Element ext = process.element("extensionElements");
		BpmProcExtendDefine extend = new BpmProcExtendDefine();
		// With no globalForm element, form() gives a NONE form with a null value.
		extend.setGlobalForm(form(BpmDefineXmlUtil.child(ext, "globalForm")));
		Element bo = BpmDefineXmlUtil.child(ext, "boDefine");
		// A business object is set only when its key is non-blank. A blank version becomes null, a
		// blank saveType becomes "table", and a non-numeric version makes Integer.valueOf throw.
		// Example: key="order", version="", no saveType gives ProcBoDefine("order", null,
		// "table").
		if (bo != null && StringUtil.isNotBlank(bo.attributeValue("key"))) {
			String version = bo.attributeValue("version");
			String saveType = bo.attributeValue("saveType");
			ProcBoDefine boDefine = new ProcBoDefine(bo.attributeValue("key"), StringUtil.isBlank(version) ? null : Integer.valueOf(version),
					StringUtil.isBlank(saveType) ? "table" : saveType);
			boDefine.setName(bo.attributeValue("name"));
			extend.setBoDefine(boDefine);
		}
		Element attrs = BpmDefineXmlUtil.child(ext, "attributes");
		if (attrs != null) {
			// Each XML attribute of the attributes element becomes one extend attribute with the
			// same name and value.
			for (org.dom4j.Attribute attr : attrs.attributes()) {
				extend.getExtendAttributes().setAttribute(attr.getName(), attr.getValue());
			}
		}
		// Process variables are added before build runs, so they come first in the list with a
		// null node id, followed by each node's variables in document order.
		variables(BpmDefineXmlUtil.child(ext, "variables"), null, extend.getVariableList());
		// The stored name wins; the process name from the XML is used only when the stored name is
		// blank.
		String name = StringUtil.isBlank(define.getName()) ? process.attributeValue("name") : define.getName();
		return build(define.getId(), define.getDefKey(), name, process, extend, null);
	}

	/**
	 * Used both for the top-level process and for each subprocess element (container); parent is
	 * null only at top level.
	 */
	private BpmProcDefine build(String defId, String key, String name, Element container, BpmProcExtendDefine extend, BpmProcDefine parent) {
		BpmProcDefine procDefine = new BpmProcDefine();
		procDefine.setProcDefineId(defId);
		procDefine.setProcDefineKey(key);
		procDefine.setProcDefineName(name);
		procDefine.setBpmProcExtendDefine(extend);
		procDefine.setParentBpmProcDefine(parent);
		Map<String, BaseNodeDefine> nodes = new LinkedHashMap<String, BaseNodeDefine>();
		for (Element el : container.elements()) {
			NodeType type = NodeType.fromKey(el.getName());
			// Elements whose tag NodeType does not recognise, and sign tasks, get no node; in
			// node(), multi-instance user tasks become sign nodes.
			if (type != null && type != NodeType.SIGNTASK) {
				// The LinkedHashMap keeps document order; a duplicate id replaces the earlier node
				// but keeps its first position.
				nodes.put(el.attributeValue("id"), node(el, type, procDefine, extend));
			}
		}
		// Only direct sequenceFlow children of this container are linked, so flows inside a
		// subprocess are linked by its own build call, and flows touching skipped elements are
		// dropped.
		for (Element flow : container.elements("sequenceFlow")) {
			BaseNodeDefine source = nodes.get(flow.attributeValue("sourceRef"));
			BaseNodeDefine target = nodes.get(flow.attributeValue("targetRef"));
			if (source != null && target != null) {
				source.addOutgoingNode(target);
			}
		}
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>(nodes.values());
		// 开始节点在前
		list.sort(Comparator.comparing(node -> node.getType() != NodeType.START));
		procDefine.setBpmNodeDefineList(list);
		return procDefine;
	}

	private BaseNodeDefine node(Element el, NodeType type, BpmProcDefine procDefine, BpmProcExtendDefine extend) {
		String id = el.attributeValue("id");
		String name = el.attributeValue("name");
		Element ext = el.element("extensionElements");
		Element loop = el.element("multiInstanceLoopCharacteristics");
		BaseNodeDefine node;
		// A loop marker on a user task makes it a sign node; isSequential="true" means sequential,
		// and any other value or none means parallel.
		if (type == NodeType.USERTASK && loop != null) {
			SignNodeDefine sign = new SignNodeDefine(id, name,
					"true".equals(loop.attributeValue("isSequential")) ? MultiInstanceType.SEQUENTIAL : MultiInstanceType.PARALLEL);
			Element rule = BpmDefineXmlUtil.child(ext, "signRule");
			// Each blank rule attribute keeps the sign node's own default; a non-numeric
			// voteAmount makes Integer.parseInt throw.
			if (rule != null) {
				sign.setDecideType(StringUtil.isBlank(rule.attributeValue("decideType")) ? sign.getDecideType() : rule.attributeValue("decideType"));
				sign.setVoteType(StringUtil.isBlank(rule.attributeValue("voteType")) ? sign.getVoteType() : rule.attributeValue("voteType"));
				sign.setVoteAmount(StringUtil.isBlank(rule.attributeValue("voteAmount")) ? sign.getVoteAmount() : Integer.parseInt(rule.attributeValue("voteAmount")));
			}
			node = sign;
		} else if (type == NodeType.SUBPROCESS) {
			SubProcNodeDefine sub = new SubProcNodeDefine(id, name);
			// The child model shares the parent's definition id and extension and takes the
			// subprocess element id as its key, so its variables land in the same list.
			BpmProcDefine child = build(procDefine.getProcDefineId(), id, name, el, extend, procDefine);
			child.setProcNodeType(NodeType.SUBPROCESS);
			// Parallel only when a loop marker is present and not sequential; without a loop the
			// child is not parallel.
			child.setIsParallel(loop != null && !"true".equals(loop.attributeValue("isSequential")));
			sub.setBpmChildProcDefine(child);
			node = sub;
		} else if (type == NodeType.CALLACTIVITY) {
			node = new CallActivityNodeDefine(id, name, el.attributeValue("calledElement"));
		} else {
			node = new BaseNodeDefine(id, name, type);
		}
		node.setBpmProcDefine(procDefine);
		// Every node kind, including sign and subprocess nodes, gets its users and adds its
		// variables tagged with its own id.
		node.setUsers(users(BpmDefineXmlUtil.child(ext, "users")));
		variables(BpmDefineXmlUtil.child(ext, "variables"), id, extend.getVariableList());
		return node;
	}

	/**
	 * 表单；未配置或类型不识别时为无表单
	 */
	private DefaultExtForm form(Element form) {
		FormCategory type = form == null ? null : FormCategory.fromValue(form.attributeValue("type"));
		// formValue is kept as given even when the type falls back to NONE.
		return new DefaultExtForm(type == null ? FormCategory.NONE : type, form == null ? null : form.attributeValue("formValue"));
	}

	/**
	 * ibps:user：employee 为人员，其他类型（org、role、position ...）为组
	 */
	private List<BpmIdentity> users(Element users) {
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		if (users == null) {
			return list;
		}
		for (Element user : users.elements("user")) {
			list.add(BpmIdentityUtil.create(user.attributeValue("id"), user.attributeValue("name"), user.attributeValue("type")));
		}
		return list;
	}

	/**
	 * ibps:variables/ibps:variable（key、name、dataType、defaultVal、required、description）
	 */
	private void variables(Element vars, String nodeId, List<IBpmVariableDefine> list) {
		if (vars == null) {
			return;
		}
		for (Element var : vars.elements("variable")) {
			BpmVariableDefine define = new BpmVariableDefine();
			define.setKey(var.attributeValue("key"));
			define.setName(var.attributeValue("name"));
			// A blank dataType leaves the BpmVariableDefine default, and the default value is then
			// converted with whichever type results.
			if (StringUtil.isNotBlank(var.attributeValue("dataType"))) {
				define.setDataType(var.attributeValue("dataType"));
			}
			define.setDefaultVal(BpmVariableDefine.getValue(define.getDataType(), var.attributeValue("defaultVal")));
			// Only the exact string "true" makes a variable required; "TRUE" or no attribute
			// leaves it optional.
			define.setRequired("true".equals(var.attributeValue("required")));
			define.setDescription(var.attributeValue("description"));
			define.setNodeId(nodeId);
			list.add(define);
		}
	}
}
