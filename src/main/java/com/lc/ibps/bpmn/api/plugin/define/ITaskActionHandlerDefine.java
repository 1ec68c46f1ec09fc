package com.lc.ibps.bpmn.api.plugin.define;

/**
 * 任务动作处理器的定义
 */
public interface ITaskActionHandlerDefine {
}
