package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.Map;

/**
 * 任务操作权限
 */
public class BpmPermissionUtil {

	/**
	 * 校验用户可否对任务执行该操作：忽略权限、任务已不在（由调用方处理）、超级用户、
	 * 任务的候选人（直接或经所在组）、转办中的接收人可以，否则抛出异常
	 */
	public static void validatePermission(String taskId, String actionKey, String curUser, Boolean ignorePermission) {
		if (Boolean.TRUE.equals(ignorePermission)) {
			return;
		}
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		if (bpmTaskRepository.get(taskId) == null || isSuper(curUser) || bpmTaskRepository.isCandidate(taskId, curUser)) {
			return;
		}
		for (Map<String, String> change : AppUtil.getBean(BpmTaskChangeRepository.class).findUserByTask(taskId, BpmTaskChange.STATUS_RUNNING)) {
			if (change.get("id").equals(curUser)) {
				return;
			}
		}
		throw new BaseException(StateEnum.ERROR_BPMN_TASK_NO_PERMISSION.getCode(),
				String.format(StateEnum.ERROR_BPMN_TASK_NO_PERMISSION.getText(), curUser, taskId), curUser, taskId, actionKey);
	}

	private static boolean isSuper(String userId) {
		if (userId != null && userId.equals(ContextUtil.getCurrentUserId()) && ContextUtil.isSuper()) {
			return true;
		}
		PartyUserPo user = PartyUtil.getUser(userId);
		return user != null && user.isSuper();
	}
}
