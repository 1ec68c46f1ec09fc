/*
 * Creates thread pools for running a batch of tasks in parallel, one fixed-size pool per call,
 * with daemon threads named after the pool they belong to.
 */
package com.lc.ibps.bpmn.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多任务执行器的线程池
 */
public class MultiTaskExcutorUtil {

	private static final int DEFAULT_MAX_POOL_SIZE = 20;

	private static final AtomicInteger POOL_SEQ = new AtomicInteger();

	/**
	 * 为 taskCount 个任务建一个线程池：线程数为任务数（至少 1，至多为上限），多出的任务排队；
	 * 空闲的线程 60 秒后结束，用完的线程池无须关闭
	 */
	public static ExecutorService getDefaultExcutorService(int taskCount) {
		// Example: taskCount 0 gives 1 thread, 7 gives 7 and 50 gives 20.
		int size = Math.max(1, Math.min(taskCount, DEFAULT_MAX_POOL_SIZE));
		// The pool number keeps thread names apart, e.g. threads of the third pool are
		// bpm-multi-task-3-1, bpm-multi-task-3-2 and so on.
		final String prefix = "bpm-multi-task-" + POOL_SEQ.incrementAndGet() + "-";
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger seq = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, prefix + seq.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
		ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
}
