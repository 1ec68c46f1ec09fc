/*
 * Stand-in for JD's asyncTool (com.jd.platform.async), which no registry serves:
 * a small working replacement with the members that the project calls.
 */
package com.jd.platform.async.wrapper;

import com.jd.platform.async.callback.ICallback;
import com.jd.platform.async.callback.IWorker;
import com.jd.platform.async.worker.WorkResult;

import java.util.Map;
import java.util.UUID;

/**
 * A worker with its parameter and its callback.
 */
public class WorkerWrapper<T, V> {

	private final String id;

	private final T param;

	private final IWorker<T, V> worker;

	private final ICallback<T, V> callback;

	private volatile WorkResult<V> workResult;

	private WorkerWrapper(String id, IWorker<T, V> worker, T param, ICallback<T, V> callback) {
		this.id = id;
		this.worker = worker;
		this.param = param;
		this.callback = callback;
	}

	public String getId() {
		return id;
	}

	public WorkResult<V> getWorkResult() {
		return workResult;
	}

	/**
	 * Runs the worker and hands its result to the callback.
	 */
	@SuppressWarnings("rawtypes")
	public void work(Map<String, WorkerWrapper> allWrappers) {
		if (callback != null) {
			callback.begin();
		}
		WorkResult<V> result;
		try {
			result = new WorkResult<V>(worker.action(param, allWrappers), true, null);
		} catch (Exception e) {
			result = new WorkResult<V>(worker.defaultValue(), false, e);
		}
		finish(result);
	}

	/**
	 * Ends the wrapper with the worker's default value, when it did not finish in time.
	 */
	public void timeout(Exception ex) {
		finish(new WorkResult<V>(worker.defaultValue(), false, ex));
	}

	private synchronized void finish(WorkResult<V> result) {
		if (workResult != null) {
			return;
		}
		workResult = result;
		if (callback != null) {
			callback.result(result.isSuccess(), param, result);
		}
	}

	public static class Builder<W, C> {

		private String id = UUID.randomUUID().toString();
		private IWorker<W, C> worker;
		private W param;
		private ICallback<W, C> callback;

		public Builder<W, C> id(String id) {
			this.id = id;
			return this;
		}

		public Builder<W, C> worker(IWorker<W, C> worker) {
			this.worker = worker;
			return this;
		}

		public Builder<W, C> param(W param) {
			this.param = param;
			return this;
		}

		public Builder<W, C> callback(ICallback<W, C> callback) {
			this.callback = callback;
			return this;
		}

		public WorkerWrapper<W, C> build() {
			return new WorkerWrapper<W, C>(id, worker, param, callback);
		}
	}
}
