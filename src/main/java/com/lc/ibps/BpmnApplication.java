/*
 * Boots the Spring application, scanning everything under com.lc.ibps, and registers shared
 * infrastructure beans. A single-server Redisson client is built from the redis.host and
 * redis.port properties and then injected into AsyncRedissonManager, so that manager always gets
 * the same client bean. A PageInterceptor with empty properties is registered for paged queries,
 * and one log line is written once the application reports ready.
 */
package com.lc.ibps;

import com.github.pagehelper.PageInterceptor;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;

import java.util.Properties;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;

/**
 * IBPS 流程服务的启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class BpmnApplication {

	private static final Logger LOGGER = LoggerFactory.getLogger(BpmnApplication.class);

	public static void main(String[] args) {
		SpringApplication.run(BpmnApplication.class, args);
	}

	@EventListener(ApplicationReadyEvent.class)
	public void started() {
		LOGGER.info("IBPS BPMN service started");
	}

	/**
	 * Redisson's shutdown runs when the context closes, releasing the client's connections and
	 * threads.
	 */
	@Bean(destroyMethod = "shutdown")
	public RedissonClient redissonClient(@Value("${redis.host}") String host, @Value("${redis.port}") int port) {
		Config config = new Config();
		config.useSingleServer().setAddress("redis://" + host + ":" + port);
		return Redisson.create(config);
	}

	@Bean
	public AsyncRedissonManager asyncRedissonManager(RedissonClient redissonClient) {
		return new AsyncRedissonManager(redissonClient);
	}

	/**
	 * 分页查询（LIMIT 与总数）
	 */
	@Bean
	public PageInterceptor pageInterceptor() {
		PageInterceptor interceptor = new PageInterceptor();
		interceptor.setProperties(new Properties());
		return interceptor;
	}
}
