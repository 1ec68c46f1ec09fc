/*
 * Registers three service implementations as Spring beans by plain construction, so the container
 * manages them and can inject into them. Each bean is named after its method.
 */
package com.lc.ibps.bpmn.config;

import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskManagerServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 登记没有注解的服务，由容器创建并注入
 */
@Configuration
public class BpmnServiceConfig {

	@Bean
	public DefaultBpmDefineService bpmDefineService() {
		return new DefaultBpmDefineService();
	}

	@Bean
	public BpmProcInstServiceImpl bpmProcInstService() {
		return new BpmProcInstServiceImpl();
	}

	@Bean
	public BpmTaskManagerServiceImpl bpmTaskManagerService() {
		return new BpmTaskManagerServiceImpl();
	}
}
