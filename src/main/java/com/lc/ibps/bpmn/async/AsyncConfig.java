/*
 * Spring Boot binds these settings from properties under the com.lc.ibps.bpmn.concurrent prefix,
 * covering a concurrency size, a queue switch, a rate limit and a bounded queue with their
 * timeouts. Each field starts with a default that stays in force until a matching property is
 * bound through its setter. The shown code only stores and returns these values and does not check
 * their ranges.
 */
package com.lc.ibps.bpmn.async;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 异步线程的配置
 *
 */
@Configuration
@ConfigurationProperties(prefix = "com.lc.ibps.bpmn.concurrent")
public class AsyncConfig {

	/**
	 * 默认信号量量
	 */
	private Integer concurrentSize = 20;

	/**
	 * 是否开启队列
	 */
	private Boolean queue = false;

	/**
	 * QPS 	
	 */
	private Long rate = 100L;

	/**
	 * QPS 的时间间隔，单位：秒
	 */
	private Long rateIntervalSeconds = 5L;

	/**
	 * 获取令牌的超时时间：单位秒
	 */
	private Long tryAcquireTimeoutSeconds = 3L;

	/**
	 * 队列的容量
	 */
	private Integer boundedCapacity = 1000;
	
	/**
	 * 获取队列数据的超时时间：单位秒
	 */
	private Long boundedTimeoutSeconds = 3L;
	
	public Integer getConcurrentSize() {
		return concurrentSize;
	}

	public void setConcurrentSize(Integer concurrentSize) {
		this.concurrentSize = concurrentSize;
	}

	public Boolean getQueue() {
		return queue;
	}

	public void setQueue(Boolean queue) {
		this.queue = queue;
	}

	/**
	 * Read together with the interval: with the defaults 100 and 5, the pair describes 100 per
	 * 5-second interval.
	 */
	public Long getRate() {
		return rate;
	}

	public void setRate(Long rate) {
		this.rate = rate;
	}

	public Long getRateIntervalSeconds() {
		return rateIntervalSeconds;
	}

	public void setRateIntervalSeconds(Long rateIntervalSeconds) {
		this.rateIntervalSeconds = rateIntervalSeconds;
	}

	/**
	 * In seconds, like the interval and the bounded timeout; with no property set it stays 3.
	 */
	public Long getTryAcquireTimeoutSeconds() {
		return tryAcquireTimeoutSeconds;
	}

	public void setTryAcquireTimeoutSeconds(Long tryAcquireTimeoutSeconds) {
		this.tryAcquireTimeoutSeconds = tryAcquireTimeoutSeconds;
	}
	
	public Integer getBoundedCapacity() {
		return boundedCapacity;
	}
	
	public void setBoundedCapacity(Integer boundedCapacity) {
		this.boundedCapacity = boundedCapacity;
	}
	
	public Long getBoundedTimeoutSeconds() {
		return boundedTimeoutSeconds;
	}
	
	public void setBoundedTimeoutSeconds(Long boundedTimeoutSeconds) {
		this.boundedTimeoutSeconds = boundedTimeoutSeconds;
	}
	
}
