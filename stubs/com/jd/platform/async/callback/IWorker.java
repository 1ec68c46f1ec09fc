/*
 * Stand-in for JD's asyncTool (com.jd.platform.async), which no registry serves:
 * a small working replacement with the members that the project calls.
 */
package com.jd.platform.async.callback;

import com.jd.platform.async.wrapper.WorkerWrapper;

import java.util.Map;

/**
 * A unit of work run by a WorkerWrapper.
 */
public interface IWorker<T, V> {

	/**
	 * Does the work; allWrappers are all wrappers of this run, by id.
	 */
	@SuppressWarnings("rawtypes")
	V action(T object, Map<String, WorkerWrapper> allWrappers);

	/**
	 * The result used when the action fails or times out.
	 */
	V defaultValue();
}
