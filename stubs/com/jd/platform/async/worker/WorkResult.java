/*
 * Stand-in for JD's asyncTool (com.jd.platform.async), which no registry serves:
 * a small working replacement with the members that the project calls.
 */
package com.jd.platform.async.worker;

/**
 * What a worker ended with: its result, whether it succeeded, and its exception.
 */
public class WorkResult<V> {

	private final V result;

	private final boolean success;

	private final Exception ex;

	public WorkResult(V result, boolean success, Exception ex) {
		this.result = result;
		this.success = success;
		this.ex = ex;
	}

	public V getResult() {
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public Exception getEx() {
		return ex;
	}
}
