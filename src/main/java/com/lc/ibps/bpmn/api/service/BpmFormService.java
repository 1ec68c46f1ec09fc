package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;

/**
 * 流程表单服务
 */
public interface BpmFormService {

	/**
	 * 把流程定义的表单选项设置到命令中
	 * 
	 * @param cmd 流程命令
	 * @param defId 流程定义ID
	 */
	void setFormOptions(BaseActionCmd cmd, String defId);
}
