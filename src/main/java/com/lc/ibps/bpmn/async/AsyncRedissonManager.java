/*
 * Gives each application its own Redis-backed structures through Redisson: a shared counter, a
 * rate limiter and a bounded blocking queue, each named by a common prefix, the app name and a
 * suffix. Rate limiters and queues are cached in static maps shared by every instance. The
 * matching init method must run in this JVM before getRateLimiter, publishBounded or
 * consumeBounded for that app, because those methods only look the handle up in the cache.
 */
package com.lc.ibps.bpmn.async;

import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RAtomicLong;
import org.redisson.api.RBoundedBlockingQueue;
import org.redisson.api.RRateLimiter;
import org.redisson.api.RateIntervalUnit;
import org.redisson.api.RateType;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分布式管理器（可以在此建立分布式锁、队列等）
 *
 */
public class AsyncRedissonManager {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AsyncRedissonManager.class);
	
	/**
	 * Prefix of every Redis key, e.g. app "oa" gives "com.lc.ibps.bpmn.concurrent.oa.q" for its
	 * queue.
	 */
	private static final String CONCURRENT = "com.lc.ibps.bpmn.concurrent";
	
	public static final String CONCURRENT_SIZE = "concurrent-size";
	
	public static final String READ_TIMESTAMP = "read-timestamp";
	
	public static final String WAITING_QUEUE = "waiting-queue";

	public static final String SIZE = "s";
	
	public static final String QUEUE = "q";
	
	public static final String RATE_LIMITER = "rl";
	
	/**
	 * 执行队列
	 */
	private static final Map<String, RBoundedBlockingQueue<Object>> EXEC_BOUNDED_QUEUES = Maps.newConcurrentMap();
	
	/**
	 * 速率限制
	 */
	private static final Map<String, RRateLimiter>	RATE_LIMITERS = Maps.newConcurrentMap();
	
	private RedissonClient redissonClient;

	public AsyncRedissonManager(RedissonClient redissonClient) {
		this.redissonClient = redissonClient;
	}

	public RedissonClient getRedissonClient() {
		return redissonClient;
	}
    
	/**
	 * 根据应用得到
	 * @param appName
	 * @return
	 */
	public RAtomicLong getSize(String appName) {
		String name = StringUtil.build(CONCURRENT, ".", appName, ".", SIZE);
		// The counter is not cached; each call fetches a handle by name.
		return redissonClient.getAtomicLong(name);
	}
	
	/**
	 * 初始化限流器
	 * @param appName
	 * @param rate QPS
	 * @param rateInterval QPS 的时间间隔，单位：秒
	 */
	public void initRateLimiter(String appName, long rate, long rateInterval) {
		String name = StringUtil.build(CONCURRENT, ".", appName, ".", RATE_LIMITER);
		final RRateLimiter rateLimiter = redissonClient.getRateLimiter(name);
		// trySetRate only sets the rate when none exists in Redis yet, so a second call with other
		// values keeps the first settings; OVERALL shares the limit across all clients.
		rateLimiter.trySetRate(RateType.OVERALL, rate, rateInterval, RateIntervalUnit.SECONDS);
    	// A repeated init replaces the cached handle for this name.
    	RATE_LIMITERS.put(name, rateLimiter);
	}
	
	/**
	 * 得到限流器
	 * @param appName
	 * @return
	 */
	public RRateLimiter getRateLimiter(String appName) {
		String name = StringUtil.build(CONCURRENT, ".", appName, ".", RATE_LIMITER);
		// Null when initRateLimiter was never called for this app in this JVM.
		return RATE_LIMITERS.get(name);
	}
	
	/**
	 * 初始化有界队列
	 * @param appName
	 * @param capacity
	 */
	public void initBoundedQueue(String appName, int capacity) {
		String name = StringUtil.build(CONCURRENT, ".", appName, ".", QUEUE);
		RBoundedBlockingQueue<Object> boundedBlockingQueue = redissonClient.getBoundedBlockingQueue(name);
		// Like trySetRate, capacity is only set if the queue has none yet.
		boundedBlockingQueue.trySetCapacity(capacity);
    	EXEC_BOUNDED_QUEUES.put(name, boundedBlockingQueue);
	}
	
	/**
	 * 发布任务到执行队列
	 * @param appName
	 * @param data
	 * @param delay
	 * @param timeUnit
	 * @return 是否放入了队列（等待时间内队列一直是满的，或等待被中断时为 false）
	 */
	public boolean publishBounded(String appName, Object data, long delay, TimeUnit timeUnit) {
		String name = StringUtil.build(CONCURRENT, ".", appName, ".", QUEUE);
		try {
			// Waits up to delay for a free slot; a negative delay becomes one unit (−5 seconds
			// waits 1 second), while zero returns at once if the queue is full.
			boolean offered = EXEC_BOUNDED_QUEUES.get(name).offer(data, delay < 0 ? 1L : delay, timeUnit);
			if(LOGGER.isDebugEnabled()) {
				// Logged whether or not the element was accepted.
				LOGGER.debug("新增队列元素：{} -> {}", name, JacksonUtil.toJsonString(data));
			}
			return offered;
		} catch (InterruptedException e) {
			LOGGER.warn("Queue offer failure", e);
			// Restores the interrupt flag so callers can still see it.
			Thread.currentThread().interrupt();
			return false;
		}
	}
	
	/**
	 * 消费队列数据
	 * @param appName
	 * @param delay
	 * @param timeUnit
	 */
	public Object consumeBounded(String appName, long delay, TimeUnit timeUnit) {
		String name = StringUtil.build(CONCURRENT, ".", appName, ".", QUEUE);
		try {
			RBoundedBlockingQueue<Object> boundedBlockingQueue = EXEC_BOUNDED_QUEUES.get(name);
			// Returns null on timeout; there is no negative-delay guard here.
			Object rtn = boundedBlockingQueue.poll(delay, timeUnit);
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("消费队列元素：{} -> {}", name, JacksonUtil.toJsonString(rtn));
			}
			return rtn;
		} catch (InterruptedException e) {
			LOGGER.warn("Queue offer failure", e);
			Thread.currentThread().interrupt();
			// Null here cannot be told apart from a timeout.
			return null;
		}
	}
    
}
