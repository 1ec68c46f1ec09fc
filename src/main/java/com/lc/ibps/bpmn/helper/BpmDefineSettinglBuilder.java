/*
 * Builds a BpmDefineSetting from the designer's JSON with JacksonUtil and never returns null, so
 * callers need no null check.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;

/**
 * 由流程设计器的配置JSON（key 即属性名）构造流程设计配置
 */
public class BpmDefineSettinglBuilder {

	/**
	 * 构造配置，JSON为空时返回空配置
	 */
	public static BpmDefineSetting build(String data) {
		BpmDefineSetting setting = JacksonUtil.getDTO(data, BpmDefineSetting.class);
		return setting == null ? new BpmDefineSetting() : setting;
	}
}
