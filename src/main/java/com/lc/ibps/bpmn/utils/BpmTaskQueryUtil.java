/*
 * Fills display names onto a list of tasks in place. transfer chooses a strategy from the property
 * bpm.task.multi.type, which defaults to foreach, and every branch ends in transferForeach because
 * transferExecutor delegates to it. transferForeach builds one batch request from the whole list
 * and the current user id, sends it to IPartyEntityService.trans, and writes the returned query
 * name and type name onto each task, matched by id. Any failure, including a failed API result, is
 * rethrown as BaseException.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.builder.BpmTaskBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程任务信息扩展 Utils
 */
public class BpmTaskQueryUtil {
    private static final Logger logger = LoggerFactory.getLogger(BpmTaskQueryUtil.class);
	/**
	 * The service is resolved once, when the class is initialised, so the bean context must be
	 * ready before this class is first used.
	 */
	private static IPartyEntityService partyEntityService = AppUtil.getBean(IPartyEntityService.class);

	/**
	 * 转换业务主体个人Id，和群组Id成名字
	 * @param list
	 */
	public static void transfer(List<BpmTaskPo> list) {
		// 获取转换方法，默认，foreach
		String multiType = AppUtil.getProperty("bpm.task.multi.type", "foreach");
		// The property is compared case-insensitively, and any unrecognised value falls back to
		// foreach.
		if("executor".equalsIgnoreCase(multiType)) {
			transferExecutor(list);
		} else if("foreach".equalsIgnoreCase(multiType)) {
			transferForeach(list);
		} else {
			transferForeach(list);
		}
	}
	
	public static void transferExecutor(List<BpmTaskPo> list) {
        transferForeach(list);
    }
	
	/**
	 * 逐一转换业务主体个人Id，和群组Id成名字
	 * @param list
	 */
	public static void transferForeach(List<BpmTaskPo> list) {
		try {
			PartyEntityTransVo trans = BpmTaskBuilder.buildTrans(list, ContextUtil.getCurrentUserId());
            APIResult<PartyEntityTransResultVo> result = partyEntityService.trans(trans);
            if (result.isFailed()) {
                // A failed result becomes a NotRequiredI18nException carrying its state and cause,
                // which the catch below wraps again in BaseException.
                throw new NotRequiredI18nException(result.getState(), result.getCause());
            }
            PartyEntityTransResultVo resultVo = result.getData();
            // An empty result logs the request as JSON and leaves every task unchanged.
            if (BeanUtils.isEmpty(resultVo)) {
                if (logger.isWarnEnabled()) {
                    logger.warn("PartyEntityTransResultVo is null, PartyEntityTransVo -> {}", JacksonUtil.toJsonString(trans));
                }
                return;
            }
            
            // Null entries are skipped. A task with no result entry, or with blank names, keeps
            // its existing ownerName and partyTypeName.
            for (BpmTaskPo po : list) {
                if (BeanUtils.isEmpty(po)) {
                    continue;
                }
                PartyEntityTransResultVo.TransResultVo vo = resultVo.getTransResultVo(po.getId());
                if(null != vo) {
                    // 转换部分
                    String names = vo.getQueryName();
                    if (StringUtil.isNotBlank(names)) {
                        po.setOwnerName(names);
                    }
                    String typeNames = vo.getQueryTypeName();
                    if (StringUtil.isNotBlank(typeNames)) {
                        po.setPartyTypeName(typeNames);
                    }
                }
            }
			
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}
}
