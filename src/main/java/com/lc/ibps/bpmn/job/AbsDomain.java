/*
 * Base for the scheduled job domains. It gives subclasses a shared set of engine, repository and
 * service beans, plus helpers that decide when a task reminder is active or due and what happens
 * once it falls due. The timing helpers add a minute offset to a task's start time and compare the
 * result with the current clock. An optional Groovy expression, evaluated against the map built by
 * getVariables, can further gate execution. getCmd turns a reminder's due action and its JSON
 * script settings into a finish command run as a system super user. The send2* methods forward
 * notifications to BpmSystemMgsUtil unchanged.
 */
package com.lc.ibps.bpmn.job;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.bpmn.utils.BpmSystemMgsUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.org.api.IPartyEmployeeService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;

import org.activiti.engine.RuntimeService;

/**
 * Every dependency is looked up through AppUtil.getBean in field initialisers, so it is resolved
 * when a subclass instance is constructed rather than injected afterwards. Each instance keeps
 * whatever beans were available at that moment.
 */
public abstract class AbsDomain {

	public static final Short REMIND = 1;
	public static final Short COMPLETE = 2;

	protected GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
	protected BpmTaskReminderRepository bpmTaskReminderRepository = AppUtil.getBean(BpmTaskReminderRepository.class);
	protected BpmTaskReminderRec bpmTaskReminderRecDomain = AppUtil.getBean(BpmTaskReminderRec.class);
	protected BpmTaskSuperviseRecRepository bpmTaskSuperviseRecRepository = AppUtil.getBean(BpmTaskSuperviseRecRepository.class);
	protected BpmTaskSuperviseRec bpmTaskSuperviseRecDomain = AppUtil.getBean(BpmTaskSuperviseRec.class);
	protected BpmTaskReminderRecRepository bpmTaskReminderRecRepository = AppUtil.getBean(BpmTaskReminderRecRepository.class);

	protected IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
	protected BpmProcInstService bpmInstService = AppUtil.getBean(BpmProcInstService.class);
	protected BpmBoService bpmBoService = AppUtil.getBean(BpmBoService.class);
	protected BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
	protected BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
	protected BpmTaskActionService bpmTaskActionService = AppUtil.getBean(BpmTaskActionService.class);
	protected BpmTaskManagerService bpmTaskManagerService = AppUtil.getBean(BpmTaskManagerService.class);

	protected RuntimeService runtimeService = AppUtil.getBean(RuntimeService.class);
	protected IPartyEmployeeService partyEmployeeService = AppUtil.getBean(IPartyEmployeeService.class);
	protected BpmIdentityExtractService bpmIdentityExtractService = AppUtil.getBean(BpmIdentityExtractService.class);

	protected ApplicationConfig applicationConfig = AppUtil.getBean(ApplicationConfig.class);

	/***
	 * 判断是否执行cron表达式
	 * 
	 * @param cronExpression
	 * @param vars
	 * @return
	 */
	protected boolean executeCronExpression(String cronExpression, Map<String, Object> vars) {
		// 没有配置的话默认都执行
		if (StringUtil.isBlank(cronExpression))
			return true;

		// A non-blank expression is run as a Groovy script with vars as its bindings. Its boolean
		// result decides whether the job proceeds, so the map from getVariables is what such a
		// script can refer to.
		return groovyScriptEngine.executeBoolean(cronExpression, vars);
	}

	/***
	 * 获取流程实例变量
	 *
	 * @param bpmnInstId
	 * @return
	 */
	protected Map<String, Object> getVariables(String bpmnInstId) {
	    // Starts from the engine's variables for the BPMN execution id. If the engine returns
	    // null, an empty map is used instead, so the business data below can still be added.
	    Map<String, Object> vars = runtimeService.getVariables(bpmnInstId);
		// 获取DATA对象
		if (vars == null) {
			vars = new HashMap<>();
		}
		// The process instance is resolved from the BPMN instance id. When none exists, or it has
		// no business data, only the engine variables are returned.
		IBpmProcInst bpmInst = bpmInstService.getProcInstByBpmnInst(bpmnInstId);
		if (BeanUtils.isNotEmpty(bpmInst)) {
			DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmInst);
			if (BeanUtils.isNotEmpty(dataObject)) {
				// The business data object is stored under its business-object definition code. It
				// therefore replaces any engine variable that has the same name.
				vars.put(dataObject.getBoDef().getCode(), dataObject);
			}
		}
		return vars;
	}

	/***
	 * 判断是否超时了
	 * 
	 * @param relCompleteTime
	 * @param taskStartTime
	 * @param relTimeType
	 * @return
	 */
	protected boolean isCompleteDate(int relCompleteTime, Date taskStartTime, String relTimeType, String userId) {
		// The deadline is the task start plus relCompleteTime minutes, and the check is true once
		// that moment lies strictly before now. For example, a 09:00 start with 30 gives 09:30, so
		// the result turns true just after 09:30.
		Date completeDate = parseBeginDate(relCompleteTime, taskStartTime, relTimeType);

		return completeDate.compareTo(new Date()) < 0;
	}

	/***
	 * 判断是否开始执行催办（是否过了开始催办时间）
	 * 
	 * @param relBeginTime
	 * @param relTimeType
	 * @return
	 */
	protected boolean isNotBeginTime(int relBeginTime, Date taskStartTime, String relTimeType, String userId) {
		// Uses the same start-plus-minutes arithmetic as isCompleteDate but the opposite test: it
		// stays true while the computed begin moment is still in the future.
		Date beginDate = parseBeginDate(relBeginTime, taskStartTime, relTimeType);

		// 返回大于0 如果没到开始日期
		return beginDate.compareTo(new Date()) > 0;
	}

	/***
	 * 获取开始执行时间
	 * 
	 * @param relBeginTime
	 * @param taskStartTime
	 * @param relTimeType
	 * @return
	 */
	protected Date parseBeginDate(int relBeginTime, Date taskStartTime, String relTimeType) {
		Date beginDate = null;
		// Only relTimeType "caltime" is handled. Here the offset is added as minutes to the
		// start's epoch milliseconds through TimeUtil.getNextTime; for any other type the result
		// stays null.
		if ("caltime".equals(relTimeType)) {
			beginDate = new Date(TimeUtil.getNextTime(Calendar.MINUTE, relBeginTime, taskStartTime.getTime()));
		}
		return beginDate;
	}

	/**
	 * 调用BpmSystemMgsUtil工具类中对应的方法
	 *
	 * @param task
	 * @param content
	 * @return
	 */
	protected String replaceContent(BpmTaskPo task, String content) {
		return BpmSystemMgsUtil.replaceContent(task, content);
	}

	/**
	 * 调用
	 * {@link BpmSystemMgsUtil#send2JMS(String, String, List, String)}
	 *
	 * @param subject
	 * @param content
	 * @param receivers
	 * @param notifyType
	 */
	protected void send2JMS(final String subject, final String content, final List<String> receivers,
			final String notifyType) {
		BpmSystemMgsUtil.send2JMS(subject, content, receivers, notifyType);
	}

	/**
	 * 调用
	 * {@link BpmSystemMgsUtil#send2SMS(String, String, List, String)}
	 *
	 * @param subject
	 * @param content
	 * @param receivers
	 * @param notifyType
	 */
	protected void send2SMS(final String subject, final String content, final List<String> receivers,
			final String notifyType) {
		BpmSystemMgsUtil.send2SMS(subject, content, receivers, notifyType);
	}

	/**
	 * 调用
	 * {@link com.lc.ibps.bpmn.utils.BpmSystemMgsUtil#send2Mail(String, String, List, String)}
	 *
	 * @param subject
	 * @param content
	 * @param receivers
	 * @param notifyType
	 * @throws MessagingException
	 */
	protected void send2Mail(final String subject, final String content, final List<String> receivers,
			final String notifyType) throws MessagingException {
		BpmSystemMgsUtil.send2Mail(subject, content, receivers, notifyType);
	}
	
	/**
	 * 调用
	 * {@link com.lc.ibps.bpmn.utils.BpmSystemMgsUtil#send2Wechat(String, String, List, String)}
	 *
	 * @param subject
	 * @param content
	 * @param receivers
	 * @param notifyType
	 * @throws MessagingException
	 */
	protected void send2Wechat(final String subject, final String content, final List<String> receivers,
			final String notifyType) throws MessagingException {
		BpmSystemMgsUtil.send2Wechat(subject, content, receivers, notifyType);
	}
	
	/**
	 * 调用
	 * {@link com.lc.ibps.bpmn.utils.BpmSystemMgsUtil#send2DingTalk(String, String, List, String)}
	 *
	 * @param subject
	 * @param content
	 * @param receivers
	 * @param notifyType
	 * @throws MessagingException
	 */
	protected void send2DingTalk(final String subject, final String content, final List<String> receivers,
			final String notifyType) throws MessagingException {
		BpmSystemMgsUtil.send2DingTalk(subject, content, receivers, notifyType);
	}

	/**
	 * 获取任务完成命令
	 * 
	 * @param task
	 * @param bpmTaskReminderPo
	 * @return
	 */
	protected IbpsTaskFinishCmd getCmd(BpmTaskPo task, BpmTaskReminderPo bpmTaskReminderPo) {
		// The due action selects both the engine operation, through getTaskAction, and the opinion
		// label. Both helpers switch on this string, so a null due action throws a
		// NullPointerException there.
		String dueAction = bpmTaskReminderPo.getDueAction();
		// 获得任务相应的一些参数
		IbpsTaskFinishCmd taskFinishCmd = new IbpsTaskFinishCmd();
		// 获得自动问题设定的参数
		String attrs = bpmTaskReminderPo.getCallScript();
		// callScript holds the JSON settings read further down: rejectMode, destination and
		// backHandMode.
		Map<String, Object> attrMap = JacksonUtil.toMap(attrs);
		// 设置处理人为系统用户
		taskFinishCmd.setCurUser("-1");
		taskFinishCmd.setCurUserName("系统用户");
		taskFinishCmd.setCurAccount("sys");
		taskFinishCmd.setSuperUser(true);
		
		taskFinishCmd.setVersion(0);
		// 根据实例id 获取对应的数据
		IBpmProcInst bpmInst = bpmInstService.getTopBpmProcInst(task.getProcInstId());
		// 获得对应的 busData
		DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmInst);
		// 获取流程定义
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(bpmInst.getProcDefId());
		BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
		// 获取流程数据的保存类型的集中方式
		String dataSaveMode = "table";
		FormCategory formCategory = bpmProcExtendDefine.getGlobalForm().getType();
		if (FormCategory.INNER.equals(formCategory)) {
			ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
			dataSaveMode = boDef.getSaveType();
		} else if (FormCategory.URL_LOAD.equals(formCategory)) {
			dataSaveMode = "pair";
		} else if (FormCategory.FRAME.equals(formCategory)) {
			dataSaveMode = "pk";
		} else if (FormCategory.NONE.equals(formCategory)) { // 无表单流程
			dataSaveMode = "pk";
			taskFinishCmd.addVariable("form_type_", FormCategory.NONE);
		}
		taskFinishCmd.setDataMode(dataSaveMode);
		// The data object's data is passed as business data, and the command is marked at the end
		// to save it, so completing the task also stores the form data.
		taskFinishCmd.setBusData(dataObject.getData());

		taskFinishCmd.setTaskId(task.getTaskId());
		// 自动处理的信息
		String taskAction = getTaskAction(dueAction);
		String destination = null;
		// 驳回处理类型选择
		// 后手处理选择
		String backHandMode = null;
		// Destination and backHandMode stay null unless the script map has content, so an empty or
		// absent callScript runs the action with no target node and no back-hand mode.
		if (BeanUtils.isNotEmpty(attrMap)) {
			// 处理含有目标节点的类型
			// 驳回处理的目标节点
			if (("reject".equals(dueAction) && "rejectDest".equals(attrMap.get("rejectMode")))
					|| ("free-jump".equals(dueAction))) {
				destination = (String) attrMap.get("destination");
			}
			// 驳回处理策略下存在的后手处理策略
			// 后手处理策略选择
			if (("reject".equals(dueAction) || "reject-to-start".equals(dueAction))
					&& BeanUtils.isNotEmpty(attrMap.get("backHandMode"))) {
				backHandMode = (String) attrMap.get("backHandMode");
			}
		}
		// 设置后手处理的设定
		taskFinishCmd.addTransitVars("backHandMode", backHandMode);
		taskFinishCmd.setBackHandMode(backHandMode);
		taskFinishCmd.setDestination(destination);
		taskFinishCmd.setActionName(taskAction);
		// 设置审批意见为系统自动处理
		String opinion = StringUtil.build("催办到期执行动作【", getTaskActionLabel(dueAction), "】");
		taskFinishCmd.setApprovalOpinion(opinion);
		BpmCmdVariableUtil.setIsSaveBusinessData(taskFinishCmd, true);
		return taskFinishCmd;
	}

	/**
	 * 到期时间(是工作日)
	 *
	 * @param dueTime
	 * @param taskStartTime
	 * @return
	 */
	protected boolean isDueForWorkTimeUserId(Integer dueTime, Date taskStartTime, Set<String> userIdSet) {

		// With several users, only the first element returned by the set's iterator is used, so
		// which one is picked depends on the Set implementation. An empty set passes null on.
		String userId = getSetFirst(userIdSet);
		return isDueForWorkTime(userId, dueTime, taskStartTime);
	}

	protected String getSetFirst(Set<String> userIdSet) {
		String userId = null;
		Iterator<String> it = userIdSet.iterator();
		if (it.hasNext()) {
			userId = it.next();
		}
		return userId;
	}

	/**
	 * 到期时间(是工作日)
	 *
	 * @param dueTime
	 * @param taskStartTime
	 * @return
	 */
	protected boolean isDueForWorkTimeDefault(Integer dueTime, Date taskStartTime) {
		return isDueForWorkTime(null, dueTime, taskStartTime);
	}

	/**
	 * 到期时间(是工作日)
	 *
	 * @param userId
	 * @param dueTime
	 * @param taskStartTime
	 * @return
	 */
	protected boolean isDueForWorkTime(String userId, Integer dueTime, Date taskStartTime) {
		// 工作日到期判断未启用，始终返回未到期
		return false;
	}

	/***
	 * 到期时间(是否自然日)（是否到期）
	 * 
	 * @param dueTime
	 * @param time
	 * @return
	 */
	protected boolean isDueForCalTime(Integer dueTime, long time) {
		// Adds dueTime minutes to the epoch-millisecond start time and reports the task as due
		// once that moment has passed. For example, a 10:00 start with dueTime 90 is due after
		// 11:30.
		long dueTimeMillis = TimeUtil.getNextTime(Calendar.MINUTE, dueTime, time);

		Date dueDate = new Date(dueTimeMillis);

		return dueDate.compareTo(new Date()) < 0;
	}

	/***
	 * 获取任务action
	 * 
	 * @param dueAction
	 * @return
	 */
	private String getTaskAction(String dueAction) {
		String taskAction;
		// auto-next, free-jump and any unrecognised value all map to AGREE. free-jump differs only
		// by the destination that getCmd sets.
		switch (dueAction) {
		case "auto-next":
		case "free-jump":
			taskAction = BpmOperTypeEnum.AGREE.getKey();
			break;
		case "reject":
			taskAction = BpmOperTypeEnum.REJECT.getKey();
			break;
		case "reject-to-previous":
			taskAction = BpmOperTypeEnum.REJECT_TO_PREVIOUS.getKey();
			break;
		case "reject-to-start":
			taskAction = BpmOperTypeEnum.REJECT_TO_START.getKey();
			break;
		case "abandon":
			taskAction = BpmOperTypeEnum.ABANDON.getKey();
			break;
		case "oppose":
			taskAction = BpmOperTypeEnum.OPPOSE.getKey();
			break;
		default:
			taskAction = BpmOperTypeEnum.AGREE.getKey();
			break;
		}
		return taskAction;
	}

	/***
	 * 获取到期处理字符串
	 * 
	 * @param dueAction
	 * @return
	 */
	protected String getTaskActionLabel(String dueAction) {
		String taskAction;
		// Covers the same cases as getTaskAction, and unknown values get the auto-next label. When
		// an action is added, both switches have to be kept in step.
		switch (dueAction) {
		case "auto-next":
			taskAction = "自动下一个任务";
			break;
		case "free-jump":
			taskAction = "自由跳转某个节点";
			break;
		case "reject":
			taskAction = "驳回指定节点";
			break;
		case "reject-to-previous":
			taskAction = "驳回上一步";
			break;
		case "reject-to-start":
			taskAction = "驳回发起人";
			break;
		case "abandon":
			taskAction = "弃权";
			break;
		case "oppose":
			taskAction = "反对";
			break;
		default:
			taskAction = "自动下一个任务";
			break;
		}
		return taskAction;
	}
}
