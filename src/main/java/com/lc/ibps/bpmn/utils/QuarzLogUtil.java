/*
 * Records a failed scheduled-job run only as an SLF4J error log line. The two dates go through
 * DateFormatUtil, and the other values are passed as placeholders.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时计划执行日志
 */
public class QuarzLogUtil {

	private static final Logger logger = LoggerFactory.getLogger(QuarzLogUtil.class);

	/**
	 * 记录定时计划执行失败：计划、触发器、分组、起止时间、耗时（毫秒）、失败信息与状态
	 */
	public static void saveQuartzErr(String jobName, String trigName, String group, Date startTime, Date endTime,
			long runTime, String content, int state) {
		// Placeholder order differs from parameter order: group is logged first, and state comes
		// before the cause text.
		logger.error("quartz job failed: group={}, job={}, trigger={}, start={}, end={}, runTime={}ms, state={}, cause={}",
				group, jobName, trigName, DateFormatUtil.formatDateTime(startTime), DateFormatUtil.formatDateTime(endTime),
				runTime, state, content);
	}
}
