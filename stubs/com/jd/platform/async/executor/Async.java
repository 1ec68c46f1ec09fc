/*
 * Stand-in for JD's asyncTool (com.jd.platform.async), which no registry serves:
 * a small working replacement with the members that the project calls.
 */
package com.jd.platform.async.executor;

import com.jd.platform.async.wrapper.WorkerWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs wrappers in parallel on a pool, within a time limit.
 */
public class Async {

	/**
	 * Runs every wrapper on the pool and waits at most timeout ms; the ones not finished by then end with their
	 * default value. Answers whether all finished in time.
	 */
	@SuppressWarnings("rawtypes")
	public static boolean beginWork(long timeout, ExecutorService executorService, WorkerWrapper... workerWrappers)
			throws ExecutionException, InterruptedException {
		if (workerWrappers == null || workerWrappers.length == 0) {
			return false;
		}
		final Map<String, WorkerWrapper> all = new LinkedHashMap<String, WorkerWrapper>();
		for (WorkerWrapper wrapper : workerWrappers) {
			all.put(wrapper.getId(), wrapper);
		}
		List<CompletableFuture<Void>> futures = new ArrayList<CompletableFuture<Void>>();
		for (final WorkerWrapper wrapper : workerWrappers) {
			futures.add(CompletableFuture.runAsync(() -> wrapper.work(all), executorService));
		}
		try {
			CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get(timeout, TimeUnit.MILLISECONDS);
			return true;
		} catch (TimeoutException e) {
			for (WorkerWrapper wrapper : workerWrappers) {
				wrapper.timeout(e);
			}
			return false;
		}
	}
}
