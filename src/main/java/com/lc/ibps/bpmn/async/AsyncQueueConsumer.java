/*
 * Spring lifecycle bean that runs one daemon thread pulling BpmExecErrPo records from a bounded
 * queue named after the application and passing each batch to AsyncEngine through a DefaultWorker.
 * The batch size is capped by the free capacity, which is the configured concurrent size minus the
 * running count reported by AsyncRedissonManager. The worker field is both the running flag and
 * the stop signal: stop clears it and interrupts the thread, and the loop ends once worker is no
 * longer the current thread. Records already taken when stop arrives are published back to the
 * queue.
 */
package com.lc.ibps.bpmn.async;

import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.async.jd.AsyncEngine;
import com.lc.ibps.bpmn.async.jd.DefaultCallback;
import com.lc.ibps.bpmn.async.jd.DefaultEntity;
import com.lc.ibps.bpmn.async.jd.DefaultWorker;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.repository.BpmExecErrRepository;
import com.lc.ibps.bpmn.repository.BpmExecParamsRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmAsyncUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Component;

/**
 * 异步执行队列的消费者：随程序启动，在后台循环，
 * 队列模式开启且执行中的数量未满时从有界队列取一批记录交给并行引擎重新执行；随程序停止（已取出未执行的记录放回队列）
 */
@Component
public class AsyncQueueConsumer implements SmartLifecycle {

	private static final Logger LOGGER = LoggerFactory.getLogger(AsyncQueueConsumer.class);

	/** 一批记录的执行等待时间 */
	private static final long BATCH_TIMEOUT_MS = 60000L;

	/**
	 * delete and maxRepeatTimes are passed unchanged into every DefaultWorker; they default to
	 * true and 3.
	 */
	@Value("${com.lc.ibps.async.business.delete:true}")
	private boolean delete;

	@Value("${com.lc.ibps.async.business.max-repeat-times:3}")
	private int maxRepeatTimes;

	private AsyncConfig asyncConfig;
	private AsyncRedissonManager asyncRedissonManager;
	private ITenantTokenService tokenService;
	private BpmExecErrRepository bpmExecErrRepository;
	private BpmExecParamsRepository bpmExecParamsRepository;
	private BpmProcInstService bpmProcInstService;
	private BpmTaskActionService bpmTaskActionService;
	private BpmInstRepository bpmInstRepository;
	private BpmTaskRepository bpmTaskRepository;

	/**
	 * Volatile so that the consumer thread sees the null written by stop.
	 */
	private volatile Thread worker;

	@Autowired
	public void setAsyncConfig(AsyncConfig asyncConfig) {
		this.asyncConfig = asyncConfig;
	}

	@Autowired
	public void setAsyncRedissonManager(AsyncRedissonManager asyncRedissonManager) {
		this.asyncRedissonManager = asyncRedissonManager;
	}

	@Autowired
	public void setTokenService(ITenantTokenService tokenService) {
		this.tokenService = tokenService;
	}

	@Autowired
	public void setBpmExecErrRepository(BpmExecErrRepository bpmExecErrRepository) {
		this.bpmExecErrRepository = bpmExecErrRepository;
	}

	@Autowired
	public void setBpmExecParamsRepository(BpmExecParamsRepository bpmExecParamsRepository) {
		this.bpmExecParamsRepository = bpmExecParamsRepository;
	}

	@Autowired
	public void setBpmProcInstService(BpmProcInstService bpmProcInstService) {
		this.bpmProcInstService = bpmProcInstService;
	}

	@Autowired
	public void setBpmTaskActionService(BpmTaskActionService bpmTaskActionService) {
		this.bpmTaskActionService = bpmTaskActionService;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Override
	public void start() {
		String appName = BpmAsyncUtil.appName();
		// The queue is initialised before the thread starts, so the first consumeBounded call has
		// a queue to read.
		asyncRedissonManager.initBoundedQueue(appName, asyncConfig.getBoundedCapacity());
		Thread thread = new Thread(this::consume, "bpmn-async-queue");
		// A daemon thread does not keep the JVM alive on shutdown.
		thread.setDaemon(true);
		worker = thread;
		thread.start();
	}

	@Override
	public void stop() {
		Thread thread = worker;
		// Cleared before the interrupt, so the loop condition fails even when the interrupt itself
		// is swallowed.
		worker = null;
		if (thread != null) {
			thread.interrupt();
			try {
				// Waits for one full blocking poll plus 2 seconds; with a bounded timeout of 5
				// seconds, that is 7000 ms.
				thread.join(TimeUnit.SECONDS.toMillis(asyncConfig.getBoundedTimeoutSeconds() + 2));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public boolean isRunning() {
		return worker != null;
	}

	private void consume() {
		String appName = BpmAsyncUtil.appName();
		while (worker == Thread.currentThread()) {
			try {
				// For example, a concurrent size of 10 with 7 running gives free = 3, so at most 3
				// records are taken.
				long free = asyncConfig.getConcurrentSize() - asyncRedissonManager.getSize(appName).get();
				if (!asyncConfig.getQueue() || free <= 0) {
					// When queue mode is off or no capacity is free, the thread sleeps one bounded
					// timeout and checks again; an interrupt during the sleep ends the loop
					// through the InterruptedException handler.
					Thread.sleep(TimeUnit.SECONDS.toMillis(asyncConfig.getBoundedTimeoutSeconds()));
					continue;
				}
				List<BpmExecErrPo> batch = new ArrayList<BpmExecErrPo>();
				// The first poll blocks for up to the bounded timeout; later polls wait only 1 ms,
				// so the batch collects records that are already queued.
				Object data = asyncRedissonManager.consumeBounded(appName, asyncConfig.getBoundedTimeoutSeconds(), TimeUnit.SECONDS);
				while (data != null) {
					batch.add((BpmExecErrPo) data);
					// Collecting stops once the batch reaches free, the queue is empty, or stop
					// has run.
					data = batch.size() < free && worker == Thread.currentThread() ? asyncRedissonManager.consumeBounded(appName, 1, TimeUnit.MILLISECONDS) : null;
				}
				if (!batch.isEmpty() && worker != Thread.currentThread()) {
					// 程序停止时已取出的记录放回队列，下次启动后再执行
					Thread.interrupted();
					// The interrupt flag left by stop is cleared first, so the republishing calls
					// run without a pending interrupt.
					for (BpmExecErrPo po : batch) {
						asyncRedissonManager.publishBounded(appName, po, asyncConfig.getBoundedTimeoutSeconds(), TimeUnit.SECONDS);
					}
				} else if (!batch.isEmpty()) {
					DefaultWorker<List<BpmExecErrPo>, Void> defaultWorker = new DefaultWorker<List<BpmExecErrPo>, Void>(tokenService,
							bpmExecErrRepository, bpmExecParamsRepository, bpmProcInstService, bpmTaskActionService, bpmInstRepository,
							bpmTaskRepository, delete, maxRepeatTimes);
					WorkerWrapper<DefaultEntity<List<BpmExecErrPo>, Void>, Void> wrapper = new WorkerWrapper.Builder<DefaultEntity<List<BpmExecErrPo>, Void>, Void>()
							.worker(defaultWorker).callback(new DefaultCallback<List<BpmExecErrPo>, Void>())
							.param(new DefaultEntity<List<BpmExecErrPo>, Void>(batch)).build();
					// The whole batch is given BATCH_TIMEOUT_MS, which is 60 seconds.
					AsyncEngine.execute(BATCH_TIMEOUT_MS, wrapper);
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread, while any other exception is logged and the loop
				// tries again on its next pass.
				return;
			} catch (Exception e) {
				LOGGER.error("consume async queue failed", e);
			}
		}
	}
}
