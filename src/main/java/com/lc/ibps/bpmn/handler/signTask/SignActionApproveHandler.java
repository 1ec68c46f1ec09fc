/*
 * Counts votes for a countersign task batch and decides whether the batch already has a result.
 * handleByActionType only evaluates the current tally for a task. vote first stores the caller's
 * vote on the task's sign row and then evaluates. Both find the row through getSign and tally
 * through decide, which reads the node's voting rule from the process definition. When vote sees a
 * finished batch, it publishes agree or oppose as process variables and records it in the sign
 * data.
 */
package com.lc.ibps.bpmn.handler.signTask;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.plugin.task.ISignActionHandler;
import com.lc.ibps.bpmn.api.plugin.task.SignRes;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 会签审批：记下投票，按节点的投票规则（决策类型、票数或百分比）判断会签是否已有结果
 */
@Component
public class SignActionApproveHandler implements ISignActionHandler {

	private BpmTaskSignRepository bpmTaskSignRepository;
	private BpmTaskSign bpmTaskSignDomain;
	private IBpmDefineReader bpmDefineReader;
	private NatProInstService natProInstService;

	@Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository = bpmTaskSignRepository;
	}

	@Autowired
	public void setBpmTaskSignDomain(BpmTaskSign bpmTaskSignDomain) {
		this.bpmTaskSignDomain = bpmTaskSignDomain;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setNatProInstService(NatProInstService natProInstService) {
		this.natProInstService = natProInstService;
	}

	@Override
	public SignRes handleByActionType(TaskFinishCmd taskFinishCmd, BpmDelegateExecution bpmDelegateExecution, String userId) {
		// The task must be in the command's transit variables under "bpmTask_"; the voter total
		// comes from the execution variable nrOfInstances.
		IBpmTask task = (IBpmTask) taskFinishCmd.getTransitVars("bpmTask_");
		BpmTaskSignPo sign = getSign(task.getId());
		// With no sign row there is nothing to tally, so an incomplete result is returned.
		return sign == null ? new SignRes(false) : decide(task, sign, bpmDelegateExecution.getVariable("nrOfInstances"));
	}

	/**
	 * 记下会签任务的投票；会签因此有结果时把结果放入流程变量（signResult_节点ID）并记入会签数据
	 * 
	 * @param cmd 任务完成命令
	 * @param task 会签任务
	 * @param vote 投票（agree、oppose、abandon、skip）
	 */
	public void vote(TaskFinishCmd cmd, IBpmTask task, String vote) {
		BpmTaskSignPo sign = getSign(task.getId());
		if (sign == null) {
			return;
		}
		// A non-blank voteId is what decide counts as having voted, so this update must be stored
		// before decide runs.
		sign.setVoteId(cmd.getCurUser());
		sign.setVoteResult(vote);
		sign.setVoteTime(new Date());
		bpmTaskSignDomain.update(sign);
		// nrOfInstances is read from the task's execution here, since vote has no delegate
		// execution to ask.
		SignRes res = decide(task, sign, natProInstService.getVariable(task.getExecId(), "nrOfInstances"));
		if (res.isComplete()) {
			// Only the pass status maps to agree; the other completed status maps to oppose.
			String result = NodeStatus.AGREE_SIGN_PASS_CANCEL.equals(res.getNodeStatus()) ? NodeStatus.AGREE.getKey() : NodeStatus.OPPOSE.getKey();
			cmd.addVariable(StringUtil.build("signResult_", task.getNodeId()), result);
			// The result is also stored per batch and node, so separate batches of the same node
			// keep separate results.
			cmd.addVariable(StringUtil.build("signResult_", sign.getBatch(), "_", task.getNodeId()), result);
			bpmTaskSignDomain.setSignResult(task.getId(), sign.getIdx(), result);
		}
	}

	private BpmTaskSignPo getSign(String taskId) {
		List<BpmTaskSignPo> signs = bpmTaskSignRepository.findByTaskId(taskId);
		// When a task has several sign rows, only the first one returned is used.
		return BeanUtils.isEmpty(signs) ? null : signs.get(0);
	}

	/** 按投票规则计票：达到决定票数即有结果；剩余票数已不可能达到时为相反结果 */
	private SignRes decide(IBpmTask task, BpmTaskSignPo sign, Object nrOfInstances) {
		List<BpmTaskSignPo> signs = bpmTaskSignRepository.findByBatch(sign.getBatch());
		// Falls back to the batch's row count when nrOfInstances is missing or not a Number.
		int total = nrOfInstances instanceof Number ? ((Number) nrOfInstances).intValue() : signs.size();
		int voted = 0, agree = 0, oppose = 0;
		for (BpmTaskSignPo po : signs) {
			if (StringUtil.isBlank(po.getVoteId())) {
				continue;
			}
			voted++;
			// Skip counts as agreement; abandon or any other value counts as voted but adds to
			// neither side.
			if (NodeStatus.AGREE.getKey().equals(po.getVoteResult()) || NodeStatus.SKIP.getKey().equals(po.getVoteResult())) {
				agree++;
			} else if (NodeStatus.OPPOSE.getKey().equals(po.getVoteResult())) {
				oppose++;
			}
		}
		IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		// A node that is not a SignNodeDefine gets a new default rule object, whose defaults then
		// govern the tally.
		SignNodeDefine rule = node instanceof SignNodeDefine ? (SignNodeDefine) node : new SignNodeDefine();
		// With decideType "refuse", oppose votes are counted and reaching need fails the batch;
		// otherwise agree votes are counted and reaching need passes it.
		boolean byRefuse = "refuse".equals(rule.getDecideType());
		int count = byRefuse ? oppose : agree;
		// With voteType "amount", voteAmount is a number of votes; otherwise it is a percentage
		// rounded up: total 5 with 60 gives ceil(3.0)=3, and with 50 gives ceil(2.5)=3.
		int need = "amount".equals(rule.getVoteType()) ? rule.getVoteAmount() : (int) Math.ceil(total * rule.getVoteAmount() / 100.0);
		// Clamped to 1..total, so amount 7 with 5 voters needs 5; with total 0, min gives 0 and
		// max lifts it to 1.
		need = Math.max(1, Math.min(need, total));
		boolean complete = true;
		boolean pass;
		if (count >= need) {
			pass = !byRefuse;
		} else if (count + total - voted < need) {
			pass = byRefuse;
		} else {
			// Not decided yet; pass stays false, so the oppose status is attached while isComplete
			// is false.
			complete = false;
			pass = false;
		}
		return new SignRes(complete, pass ? NodeStatus.AGREE_SIGN_PASS_CANCEL : NodeStatus.OPPOSE_SIGN_NOT_PASS_CANCEL, sign.getBatch());
	}
}
