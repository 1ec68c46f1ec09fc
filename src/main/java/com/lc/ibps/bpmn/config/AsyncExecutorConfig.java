/*
 * Defines two Spring thread pools for @Async work, one for starting process instances and one for
 * handling tasks. One shared helper builds both with the same sizing, and only the thread-name
 * prefix tells them apart.
 */
package com.lc.ibps.bpmn.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 异步执行（@Async）的线程池：启动流程实例、处理任务（挂起、恢复）
 */
@Configuration
@EnableAsync(proxyTargetClass = true)
public class AsyncExecutorConfig {

	@Bean
	public ThreadPoolTaskExecutor startProcInstExecutor() {
		return executor("start-proc-inst-");
	}

	@Bean
	public ThreadPoolTaskExecutor handleBpmTaskExecutor() {
		return executor("handle-bpm-task-");
	}

	private ThreadPoolTaskExecutor executor(String threadNamePrefix) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Four threads run until 1000 tasks are queued; only then does the pool grow toward 16
		// threads, and past that new submissions are rejected.
		executor.setCorePoolSize(4);
		executor.setMaxPoolSize(16);
		executor.setQueueCapacity(1000);
		executor.setThreadNamePrefix(threadNamePrefix);
		return executor;
	}
}
