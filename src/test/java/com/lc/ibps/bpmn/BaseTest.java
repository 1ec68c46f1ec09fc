/*
 * Base for the workflow integration tests: a fixed user is put into the context before each test
 * and cleared after it, and helpers deploy a test design under a fresh process key, start
 * instances with fresh business keys, list an instance's tasks, finish tasks as a chosen user and
 * pull a test's own entries off the shared Redis message queue.
 */
package com.lc.ibps.bpmn;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.redisson.api.RQueue;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.util.StreamUtils;

/**
 * 所有测试共用的应用上下文（真实的 MariaDB、Redis 与 Activiti）
 */
@SpringBootTest
public abstract class BaseTest {

	/**
	 * Default user logged in before each test.
	 */
	protected static final String USER = "u1";

	@Autowired
	protected BpmDefineService bpmDefineService;
	@Autowired
	protected BpmDefineRepository bpmDefineRepository;
	@Autowired
	protected BpmProcInstService bpmProcInstService;
	@Autowired
	protected BpmTaskRepository bpmTaskRepository;
	@Autowired
	protected BpmTaskActionService bpmTaskActionService;
	@Autowired
	private RedissonClient redisson;

	@BeforeEach
	public void login() {
		login(USER);
	}

	@AfterEach
	public void logout() {
		// Clearing the context stops one test's user from carrying over into the next test run on
		// the same thread.
		ContextUtil.cleanAll();
	}

	protected void login(String userId) {
		// The id also serves as the account, and the display name follows the same "User " + id
		// form that startCmd and act use.
		ContextUtil.setContextVo(new ContextBaseModelVo(userId, userId, "User " + userId));
	}

	/**
	 * 每次运行不同的键，库中已有数据不影响测试
	 */
	protected static String uid(String prefix) {
		return prefix + UniqueIdUtil.getId();
	}

	/**
	 * 读出 src/test/resources/bpmn/ 下的设计文件，流程 key 换成新的 key
	 */
	protected String design(String name, String defKey) throws Exception {
		String xml = StreamUtils.copyToString(getClass().getResourceAsStream("/bpmn/" + name + ".xml"), StandardCharsets.UTF_8);
		// Only the first process id is rewritten, e.g. <process id="demo" becomes <process
		// id="k42" for defKey k42.
		return xml.replaceFirst("<process id=\"[^\"]+\"", "<process id=\"" + defKey + "\"");
	}

	/**
	 * 以新的 key 发布设计文件，返回主版本的定义
	 */
	protected BpmDefinePo deploy(String name) throws Exception {
		return deploy(name, uid("k"), UnaryOperator.identity());
	}

	/**
	 * 以 defKey 发布设计文件，设计先经 edit 修改，返回主版本的定义
	 */
	protected BpmDefinePo deploy(String name, String defKey, UnaryOperator<String> edit) throws Exception {
		BpmDefinePo def = new BpmDefinePo();
		def.setName(name + " " + defKey);
		def.setDefKey(defKey);
		// The edit runs after the key swap, so it sees and keeps the new key.
		def.setDefXml(edit.apply(design(name, defKey)));
		// A false result becomes an exception, so a failed deploy stops the test here rather than
		// at a later step.
		if (!bpmDefineService.deploy(def)) {
			throw new IllegalStateException("deploy failed: " + name);
		}
		return bpmDefineRepository.getByDefKey(defKey, true);
	}

	protected IbpsProcInstCmd startCmd(String defKey, String user) {
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey(defKey);
		cmd.setCurUser(user);
		cmd.setCurUserName("User " + user);
		cmd.setCurAccount(user);
		// A fresh business key per start lets a failed start's error record be found again by that
		// key.
		cmd.setBusinessKey(uid("biz"));
		return cmd;
	}

	protected IBpmProcInst start(String defKey, String user) {
		return bpmProcInstService.startProcInst(startCmd(defKey, user));
	}

	/** 取走队列中含 text 的消息（队列为共用的，只取自己的） */
	protected List<Map<String, Object>> taken(String text) {
		RQueue<String> queue = redisson.getQueue("ibps.message.queue", StringCodec.INSTANCE);
		// Only matching entries are removed; messages of other tests stay queued.
		List<String> mine = queue.readAll().stream().filter(m -> m.contains(text)).collect(Collectors.toList());
		queue.removeAll(mine);
		return mine.stream().map(JacksonUtil::toMap).collect(Collectors.toList());
	}

	protected List<BpmTaskPo> tasks(String instId) {
		return bpmTaskRepository.findByInstId(instId);
	}

	/**
	 * 以 user 的身份对任务执行动作（agree、oppose、revoke ...）
	 */
	protected void act(String taskId, String user, String actionName) {
		// The actor stays logged in after the call until the next login or the after-each cleanup.
		login(user);
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setTaskId(taskId);
		cmd.setActionName(actionName);
		cmd.setCurUser(user);
		cmd.setCurUserName("User " + user);
		cmd.setCurAccount(user);
		bpmTaskActionService.finishTaskInner(cmd, taskId);
	}
}
