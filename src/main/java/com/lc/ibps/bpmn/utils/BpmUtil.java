package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipResult;
import com.lc.ibps.bpmn.api.model.vo.TaskUserMessage;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程工具：自动启动、标题规则、任务跳过与自动完成、触发流程、批量处理的分组校验
 */
public class BpmUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(BpmUtil.class);

	/** 流程属性：任务跳过规则（逗号分隔：sameUser 处理人与上一步相同、emptyUser 没有处理人、firstNode 开始后的第一个节点） */
	public static final String SKIP_RULES = "skipRules";

	private static final Pattern RULE_VAR = Pattern.compile("\\{([^{}]+)\\}");

	private static final int SUB = 0, SIGN = 1, GATEWAY = 2, CALL = 3;

	private static final String[] BATCH_LABELS = { "内嵌子流程", "会签节点", "并行（包容）分支", "外部子流程" };

	/**
	 * 自动启动定时计划绑定的流程（以配置的发起人，启动设置为业务数据）；失败的记入异步执行错误，全部启动后一并抛出
	 */
	public static void autoStart(List<BpmAutoStartPo> bpmAutoStarts) {
		BpmProcInstService bpmProcInstService = AppUtil.getBean(BpmProcInstService.class);
		StringJoiner errors = new StringJoiner(",");
		for (BpmAutoStartPo autoStart : bpmAutoStarts) {
			IbpsProcInstCmd cmd = new IbpsProcInstCmd();
			if (StringUtil.isNotBlank(autoStart.getProcDefKey())) {
				cmd.setFlowKey(autoStart.getProcDefKey());
			} else {
				cmd.setProcDefId(autoStart.getProcDefId());
			}
			setUser(cmd, ContextUtil.getCurrentUserId());
			if (StringUtil.isNotBlank(autoStart.getStarter())) {
				PartyUserPo starter = PartyUtil.getUser(autoStart.getStarter());
				cmd.setStartUser(autoStart.getStarter());
				cmd.setStartUserName(starter == null ? autoStart.getStarter() : starter.getFullname());
			}
			cmd.setBusData(autoStart.getSettings());
			try {
				bpmProcInstService.startProcInst(cmd);
			} catch (Exception e) {
				LOGGER.error("auto start {} failed", autoStart.getProcDefKey(), e);
				BpmAsyncUtil.publishBpmInstError("bpmInst", cmd, e, BpmnAsyncStatus.FAILURE, NodeStatus.START.getKey(), false, false);
				errors.add(ExceptionUtil.analysisCause(e));
			}
		}
		if (errors.length() > 0) {
			throw new NotRequiredI18nException(ExceptionUtil.DEFAULT_STATE, errors.toString());
		}
	}

	/**
	 * 解析标题规则：{变量} 或 {说明:变量}，先取变量，再取业务数据的字段（可带业务对象编码前缀）；规则为空时为流程标题
	 */
	public static String parseRule(String rule, DataObjectModel dataObject, Map<String, Object> vars) {
		if (StringUtil.isBlank(rule)) {
			return (String) vars.get("title");
		}
		Map<String, Object> data = dataObject == null ? Collections.emptyMap() : JacksonUtil.toMap(dataObject.getData());
		String prefix = dataObject == null || dataObject.getBoDef() == null ? null : dataObject.getBoDef().getCode() + ".";
		Matcher matcher = RULE_VAR.matcher(rule);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			name = name.substring(name.lastIndexOf(':') + 1).trim();
			Object value = vars.get(name);
			if (value == null) {
				value = data.get(prefix != null && name.startsWith(prefix) ? name.substring(prefix.length()) : name);
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 按流程的跳过规则判断任务是否跳过，结果放入任务
	 */
	public static void setTaskSkip(IBpmTask task, String curUser) {
		task.setSkipResult(new SkipResult(false, null));
		IBpmProcDefine<?> def = AppUtil.getBean(IBpmDefineReader.class).getBpmProcDefine(task.getProcDefId());
		String rules = def.getBpmProcExtendDefine() == null ? null : def.getBpmProcExtendDefine().getExtendAttributes().getAttribute(SKIP_RULES);
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		if (StringUtil.isBlank(rules) || bpmTaskRepository.get(task.getId()) == null) {
			return;
		}
		for (String rule : rules.split(",")) {
			rule = rule.trim();
			boolean skip = false;
			if ("sameUser".equals(rule)) {
				skip = StringUtil.isNotBlank(curUser) && bpmTaskRepository.isCandidate(task.getId(), curUser);
			} else if ("emptyUser".equals(rule)) {
				skip = BeanUtils.isEmpty(bpmTaskRepository.findIdentitysByTask(task.getId()));
			} else if ("firstNode".equals(rule)) {
				skip = def.getStartNodes() != null && def.getStartNodes().stream().anyMatch(n -> n.getNodeId().equals(task.getNodeId()));
			}
			if (skip) {
				task.setSkipResult(new SkipResult(true, rule));
				return;
			}
		}
	}

	/**
	 * 自动完成跳过的任务（审批状态为跳过）
	 */
	public static void finishTask(IBpmTask task, String curUser) {
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setActionName(NodeStatus.SKIP.getKey());
		String skipType = task.getSkipResult() == null ? null : task.getSkipResult().getSkipType();
		cmd.setApprovalOpinion(StringUtil.build(NodeStatus.SKIP.getValue(), skipType == null ? "" : "（" + skipType + "）"));
		setUser(cmd, curUser);
		finish(cmd, task);
	}

	/**
	 * 撤回到会签节点后，按原会签人的处理信息自动完成其重新产生的任务（撤回人自己的任务除外）
	 * 
	 * @return 是否完成了任务
	 */
	public static boolean finishTask(BpmTaskPo task, List<TaskUserMessage> taskUserMessages, String curUser) {
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		if (bpmTaskRepository.get(task.getId()) == null) {
			return false;
		}
		List<BpmIdentity> identities = bpmTaskRepository.findIdentitysByTask(task.getId());
		Set<String> userIds = new HashSet<String>();
		if (identities != null) {
			identities.forEach(i -> userIds.add(i.getId()));
		}
		List<String> votes = Arrays.asList(NodeStatus.AGREE.getKey(), NodeStatus.OPPOSE.getKey(), NodeStatus.ABANDON.getKey(), NodeStatus.SKIP.getKey());
		for (TaskUserMessage message : taskUserMessages) {
			String userId = message.getOriginUserId();
			if (userId == null || userId.equals(curUser) || !userIds.contains(userId) || !votes.contains(message.getStatus())) {
				continue;
			}
			IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
			cmd.setActionName(message.getStatus());
			cmd.setApprovalOpinion(message.getOpinion());
			cmd.setCurUser(StringUtil.isBlank(message.getCompleteUserId()) ? userId : message.getCompleteUserId());
			cmd.setCurUserName(message.getCompleteUserName());
			finish(cmd, task);
			return true;
		}
		return false;
	}

	/**
	 * 触发流程：启动任务节点为本动作配置的触发流程
	 */
	public static void trigerFlow(IbpsTaskFinishCmd cmd) {
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		if (task == null) {
			return;
		}
		List<BpmTrigerFlowPo> flows = AppUtil.getBean(BpmTrigerFlowQueryDao.class).findByKey("findByDefId",
				Collections.singletonMap("procDefId", task.getProcDefId()));
		for (BpmTrigerFlowPo flow : flows) {
			if (!task.getNodeId().equals(flow.getNodeId()) || StringUtil.isBlank(flow.getTrigerFlowKey())
					|| !(StringUtil.isBlank(flow.getAction()) || flow.getAction().equals(cmd.getActionName())
							|| flow.getAction().equals(cmd.getActionType().getKey()))) {
				continue;
			}
			IbpsProcInstCmd startCmd = new IbpsProcInstCmd();
			startCmd.setFlowKey(flow.getTrigerFlowKey());
			startCmd.setCurUser(cmd.getCurUser());
			startCmd.setCurUserName(cmd.getCurUserName());
			startCmd.setCurAccount(cmd.getCurAccount());
			startCmd.setTenantId(cmd.getTenantId());
			startCmd.setOptIp(cmd.getOptIp());
			AppUtil.getBean(BpmProcInstService.class).startProcInst(startCmd);
		}
	}

	/** 批量处理：同一实例同一内嵌子流程中的多个任务 */
	public static void batchSubProccesValid(String batchType, Map<String, List<String>> subProccessTaskSet, String[] ids, StringJoiner errorJoiner) {
		fill(SUB, batchType, subProccessTaskSet, ids, tasks(ids), errorJoiner, new HashSet<String>());
	}

	/** 批量处理：同一实例同一会签节点的多个任务（已归入内嵌子流程的除外） */
	public static void batchSignValid(String batchType, Map<String, List<String>> signTaskSet, String[] ids, StringJoiner errorJoiner,
			Map<String, List<String>> subProccessTaskSet) {
		fill(SIGN, batchType, signTaskSet, ids, tasks(ids), errorJoiner, taskIds(subProccessTaskSet));
	}

	/** 批量处理：含并行、包容网关的流程同一实例的多个任务（已归入内嵌子流程、会签的除外） */
	public static void batchParallelOrInclusiveGatewayValid(String batchType, Map<String, List<String>> gatewayTaskSet, String[] ids,
			StringJoiner errorJoiner, Map<String, List<String>> subProccessTaskSet) {
		Map<String, BpmTaskPo> tasks = tasks(ids);
		Set<String> excluded = taskIds(subProccessTaskSet);
		excluded.addAll(taskIds(group(SIGN, ids, tasks, excluded)));
		fill(GATEWAY, batchType, gatewayTaskSet, ids, tasks, errorJoiner, excluded);
	}

	/** 批量处理：同一父实例的外部子流程（多实例调用活动）中的多个任务（已归入前面各类的除外） */
	public static void batchCallActivityValid(String batchType, Map<String, List<String>> callActivityTaskSet, String[] ids, StringJoiner errorJoiner) {
		Map<String, BpmTaskPo> tasks = tasks(ids);
		Set<String> excluded = new HashSet<String>();
		for (int type = SUB; type < CALL; type++) {
			excluded.addAll(taskIds(group(type, ids, tasks, excluded)));
		}
		fill(CALL, batchType, callActivityTaskSet, ids, tasks, errorJoiner, excluded);
	}

	public static boolean isBatchSubProcces(Map<String, List<String>> subProccessTaskSet, String taskId) {
		return taskIds(subProccessTaskSet).contains(taskId);
	}

	public static boolean isBatchSign(Map<String, List<String>> signTaskSet, String taskId) {
		return taskIds(signTaskSet).contains(taskId);
	}

	public static boolean isBatchParallelOrInclusiveGateway(Map<String, List<String>> gatewayTaskSet, String taskId) {
		return taskIds(gatewayTaskSet).contains(taskId);
	}

	public static boolean isBatchCallActivity(Map<String, List<String>> callActivityTaskSet, String taskId) {
		return taskIds(callActivityTaskSet).contains(taskId);
	}

	private static void setUser(BaseActionCmd cmd, String userId) {
		boolean sys = StringUtil.isBlank(userId);
		cmd.setCurUser(sys ? "-1" : userId);
		cmd.setCurUserName(sys ? "系统用户" : ContextUtil.getCurrentUserFullName());
		cmd.setCurAccount(sys ? "system" : ContextUtil.getCurrentUserAccount());
	}

	/** 完成任务，之后恢复该实例原来的动作命令 */
	private static void finish(IbpsTaskFinishCmd cmd, IBpmTask task) {
		ActionCmd prev = BpmnContextUtil.getActionCmd(task.getProcInstId());
		try {
			AppUtil.getBean(BpmTaskActionService.class).finishTaskInner(cmd, task.getId());
		} finally {
			BpmnContextUtil.setActionCmd(prev);
		}
	}

	/** 分组放入集合；提示模式下记下提示（这些任务不单独处理） */
	private static void fill(int type, String batchType, Map<String, List<String>> set, String[] ids, Map<String, BpmTaskPo> tasks,
			StringJoiner errorJoiner, Set<String> excluded) {
		Map<String, List<String>> groups = group(type, ids, tasks, excluded);
		set.putAll(groups);
		if (!"merge".equals(batchType)) {
			for (List<String> taskIds : groups.values()) {
				errorJoiner.add(StringUtil.build("任务", taskIds, "属于同一", BATCH_LABELS[type], "，不能一起批量处理，请逐个处理；"));
			}
		}
	}

	/** 批量处理的任务（按ID，没有的为空），每次校验只读一次 */
	private static Map<String, BpmTaskPo> tasks(String[] ids) {
		Map<String, BpmTaskPo> tasks = new HashMap<String, BpmTaskPo>();
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		for (String id : ids) {
			if (!tasks.containsKey(id)) {
				tasks.put(id, bpmTaskRepository.get(id));
			}
		}
		return tasks;
	}

	/** 按类型分组，只留下有多个任务的组 */
	private static Map<String, List<String>> group(int type, String[] ids, Map<String, BpmTaskPo> tasks, Set<String> excluded) {
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		for (String id : ids) {
			BpmTaskPo task = excluded.contains(id) ? null : tasks.get(id);
			String key = task == null ? null : groupKey(type, task);
			if (key != null) {
				groups.computeIfAbsent(key, k -> new ArrayList<String>()).add(id);
			}
		}
		groups.values().removeIf(list -> list.size() < 2);
		return groups;
	}

	private static String groupKey(int type, BpmTaskPo task) {
		IBpmDefineReader reader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmProcDefine<?> def = reader.getBpmProcDefine(task.getProcDefId());
		switch (type) {
		case SUB:
			String subNodeId = findSubProcess(def.getBpmNodeDefineList(), task.getNodeId());
			return subNodeId == null ? null : task.getProcInstId() + ":" + subNodeId;
		case SIGN:
			return reader.getNode(task.getProcDefId(), task.getNodeId()) instanceof SignNodeDefine ? task.getProcInstId() + ":" + task.getNodeId() : null;
		case GATEWAY:
			return def.getParallelGateways(true).isEmpty() && def.getInclusiveGateways(true).isEmpty() ? null : task.getProcInstId();
		default:
			BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).get(task.getProcInstId());
			return inst == null || StringValidator.isZeroEmpty(inst.getParentInstId()) ? null : inst.getParentInstId();
		}
	}

	/** 节点所在的（最外层）内嵌子流程节点ID */
	private static String findSubProcess(List<IBpmNodeDefine> nodes, String nodeId) {
		for (IBpmNodeDefine node : nodes) {
			if (node instanceof SubProcNodeDefine && contains(((SubProcNodeDefine) node).getBpmChildProcDefine(), nodeId)) {
				return node.getNodeId();
			}
		}
		return null;
	}

	private static boolean contains(IBpmProcDefine<?> def, String nodeId) {
		return def != null && (def.getBpmNodeDefineList().stream().anyMatch(n -> n.getNodeId().equals(nodeId))
				|| findSubProcess(def.getBpmNodeDefineList(), nodeId) != null);
	}

	private static Set<String> taskIds(Map<String, List<String>> set) {
		Set<String> ids = new HashSet<String>();
		set.values().forEach(ids::addAll);
		return ids;
	}
}
