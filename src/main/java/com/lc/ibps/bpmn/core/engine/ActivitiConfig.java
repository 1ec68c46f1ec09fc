/*
 * Builds the embedded process engine on the application's DataSource and transaction manager, then
 * exposes its repository, runtime, task and history services as beans. The configuration bean
 * feeds the factory bean, and the four service beans receive the ProcessEngine that factory
 * produces; Spring derives this order from the method parameters. The schema is updated
 * automatically, the job executor is off, and a post-parse handler adds the project's listeners to
 * every parsed definition.
 */
package com.lc.ibps.bpmn.core.engine;

import com.lc.ibps.bpmn.core.engine.listener.IbpsBpmnParseHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;

import javax.sql.DataSource;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.parse.BpmnParseHandler;
import org.activiti.spring.ProcessEngineFactoryBean;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * 内嵌的 Activiti 5.22 引擎：与服务共用数据源与事务；监听在调用线程、调用方的事务中执行
 */
@Configuration
public class ActivitiConfig {

	@Bean
	public SpringProcessEngineConfiguration processEngineConfiguration(DataSource dataSource, PlatformTransactionManager transactionManager) throws SQLException {
		SpringProcessEngineConfiguration configuration = new SpringProcessEngineConfiguration();
		configuration.setDataSource(dataSource);
		// 引擎表只在本库中查找（驱动按空库名查找全部库）
		try (Connection connection = dataSource.getConnection()) {
			configuration.setDatabaseCatalog(connection.getCatalog());
		}
		configuration.setTransactionManager(transactionManager);
		configuration.setDatabaseType("mysql");
		// With "true" the engine creates or upgrades its tables at startup instead of failing on a
		// schema mismatch.
		configuration.setDatabaseSchemaUpdate("true");
		// No background job executor runs, so timer and async jobs are not executed by this engine
		// on their own.
		configuration.setJobExecutorActivate(false);
		// 每个流程挂上启动、结束监听，每个用户任务挂上创建监听
		configuration.setPostBpmnParseHandlers(Collections.<BpmnParseHandler>singletonList(new IbpsBpmnParseHandler()));
		return configuration;
	}

	@Bean
	public ProcessEngineFactoryBean processEngine(SpringProcessEngineConfiguration processEngineConfiguration) {
		// The factory bean produces the ProcessEngine that is injected into the service beans
		// below.
		ProcessEngineFactoryBean factoryBean = new ProcessEngineFactoryBean();
		factoryBean.setProcessEngineConfiguration(processEngineConfiguration);
		return factoryBean;
	}

	@Bean
	public RepositoryService repositoryService(ProcessEngine processEngine) {
		return processEngine.getRepositoryService();
	}

	@Bean
	public RuntimeService runtimeService(ProcessEngine processEngine) {
		return processEngine.getRuntimeService();
	}

	@Bean
	public TaskService taskService(ProcessEngine processEngine) {
		return processEngine.getTaskService();
	}

	@Bean
	public HistoryService historyService(ProcessEngine processEngine) {
		return processEngine.getHistoryService();
	}
}
