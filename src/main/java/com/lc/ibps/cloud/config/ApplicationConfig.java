/*
 * Spring bean exposing the application name from spring.application.name, defaulting to ibps-bpmn
 * when the property is unset.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 应用的基本设置
 */
@Component
public class ApplicationConfig {

	@Value("${spring.application.name:ibps-bpmn}")
	private String applicationName;

	/**
	 * 应用名（spring.application.name）
	 */
	public String getApplicationName() {
		return applicationName;
	}
}
