/*
 * Runs groups of worker wrappers through the Async library's beginWork with a timeout given in
 * milliseconds. The list overloads turn their list into an array, and the overloads without an
 * executor supply the shared pool. Every path ends in the four-argument form, which also swaps a
 * null executor for the shared pool.
 */
package com.lc.ibps.bpmn.async.jd;

import com.jd.platform.async.executor.Async;
import com.jd.platform.async.wrapper.WorkerWrapper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * @Description: 并行计算引擎简单封装
 */
public class AsyncEngine {
	
	/**
	 * A cached pool creates threads on demand and reuses idle ones; being static, it is shared by
	 * every call that gives no executor.
	 */
	private static final ThreadPoolExecutor COMMON_POOL = (ThreadPoolExecutor)Executors.newCachedThreadPool();
	
    public static void execute(final long timeoutMs, final List<WorkerWrapper> workerWrappers) throws ExecutionException,
			InterruptedException {
    	execute(timeoutMs, workerWrappers.toArray(new WorkerWrapper[] {}));
    }
    
    public static void execute(final long timeoutMs, final WorkerWrapper... workerWrappers) throws ExecutionException, InterruptedException {
		execute(timeoutMs, COMMON_POOL, workerWrappers);
    }

    public static void execute(final long timeoutMs, final ThreadPoolExecutor threadPoolExecutor, final List<WorkerWrapper> workerWrappers) throws ExecutionException,
			InterruptedException {
    	execute(timeoutMs, threadPoolExecutor, workerWrappers.toArray(new WorkerWrapper[] {}));
    }

    public static void execute(final long timeoutMs, final ThreadPoolExecutor threadPoolExecutor, final WorkerWrapper... workerWrappers) throws ExecutionException, InterruptedException {
    	// A null executor falls back to the shared pool instead of being passed to the library.
    	final ThreadPoolExecutor pool = Objects.isNull(threadPoolExecutor) ? COMMON_POOL : threadPoolExecutor;
		// Checked exceptions from this call reach the caller unchanged, as the signature declares.
		Async.beginWork(timeoutMs, pool, workerWrappers);
    }
}
