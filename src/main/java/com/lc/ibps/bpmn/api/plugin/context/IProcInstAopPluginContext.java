package com.lc.ibps.bpmn.api.plugin.context;

import java.io.Serializable;

/**
 * 流程实例切面插件的上下文（流程定义中配置的插件）
 */
public interface IProcInstAopPluginContext extends Serializable {
}
