/*
 * Runs named tasks in parallel on a caller-supplied ExecutorService and records one exception per
 * name, where null means success. The calls go in order: addTask, then start, which submits
 * everything and empties the task list, then waitForTasks, then getResults. The lists and map are
 * plain collections with no synchronization.
 */
package com.lc.ibps.base.framework.executor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 多任务执行器：在线程池中并行运行各任务，每个任务返回其异常（成功为 null），任务结束后运行其清理器。
 */
public class MultiTaskExecutor {

	private final String name;

	private final ExecutorService executorService;

	/**
	 * Each entry holds the task name, its Callable and its cleaner, which may be null.
	 */
	private final List<Object[]> tasks = new ArrayList<Object[]>();

	/**
	 * Each entry holds the task name and the Future of the task.
	 */
	private final List<Object[]> futures = new ArrayList<Object[]>();

	/**
	 * Insertion order follows submission order.
	 */
	private final Map<String, Exception> results = new LinkedHashMap<String, Exception>();

	public MultiTaskExecutor(String name, ExecutorService executorService) {
		this.name = name;
		this.executorService = executorService;
	}

	public String getName() {
		return name;
	}

	public void addTask(String taskName, Callable<Exception> task, Runnable cleaner) {
		tasks.add(new Object[] { taskName, task, cleaner });
	}

	public void clearTask() {
		tasks.clear();
		futures.clear();
		results.clear();
	}

	@SuppressWarnings("unchecked")
	public void start() {
		for (Object[] t : tasks) {
			final Callable<Exception> task = (Callable<Exception>) t[1];
			final Runnable cleaner = (Runnable) t[2];
			// The cleaner runs in finally, so it runs whether the task returns or throws.
			Future<Exception> future = executorService.submit(() -> {
				try {
					return task.call();
				} finally {
					if (cleaner != null) {
						cleaner.run();
					}
				}
			});
			futures.add(new Object[] { t[0], future });
		}
		tasks.clear();
	}

	/**
	 * 等待所有任务结束；同名任务中只要有一个失败，其结果即为该异常。线程池不关闭，可再加入任务执行
	 */
	@SuppressWarnings("unchecked")
	public void waitForTasks() {
		for (Object[] f : futures) {
			String taskName = (String) f[0];
			Exception result;
			try {
				result = ((Future<Exception>) f[1]).get();
			} catch (java.util.concurrent.ExecutionException e) {
				// Unwraps the task's own exception; an Error cause stays wrapped in the
				// ExecutionException.
				result = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				result = e;
			}
			// A failure is never overwritten. For task "A", a null result followed by an exception
			// stores the exception, and an exception followed by null keeps the exception.
			if (results.get(taskName) == null) {
				results.put(taskName, result);
			}
		}
		futures.clear();
	}

	public Map<String, Exception> getResults() {
		return results;
	}
}
