package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.Date;

/**
 * 流程操作日志（ibps_bpm_oper_log）
 */
public class BpmOperUtil {

	/**
	 * 写入操作日志
	 */
	public static void createBpmOperLog(BpmOperLogPo po) {
		if (StringUtil.isEmpty(po.getId())) {
			po.setId(UniqueIdUtil.getId());
		}
		if (po.getCreateBy() == null) {
			po.setCreateBy(ContextUtil.getCurrentUserId());
		}
		po.setTenantId(TenantContext.getCurrentTenantId());
		po.setCreateTime(new Date());
		AppUtil.getBean(BpmOperLogDao.class).create(po);
	}

	/**
	 * 记录流程实例的操作
	 */
	public static void saveInstLog(BpmOperTypeEnum operType, String curUser, String content, IBpmProcInst inst) {
		save(BpmOperLogBuilder.build(inst, operType, curUser), content);
	}

	/**
	 * 记录流程实例（按ID，含已归档的）的操作
	 */
	public static void saveInstLog(BpmOperTypeEnum operType, String curUser, String content, String instId) {
		saveInstLog(operType, curUser, content, AppUtil.getBean(BpmInstRepository.class).getBpmInstById(instId));
	}

	/**
	 * 记录流程定义的操作
	 */
	public static void saveDefineLog(BpmOperTypeEnum operType, String curUser, String content, String defId) {
		BpmOperLogPo po = BpmOperLogBuilder.build((IBpmProcInst) null, operType, curUser);
		BpmDefinePo def = AppUtil.getBean(BpmDefineRepository.class).get(defId);
		po.setProcDefId(defId);
		po.setProcDefKey(def == null ? null : def.getDefKey());
		save(po, content);
	}

	private static void save(BpmOperLogPo po, String content) {
		if (StringUtil.isNotBlank(content)) {
			po.setContent(StringUtil.build(po.getContent(), "(", content, ")"));
		}
		createBpmOperLog(po);
	}
}
