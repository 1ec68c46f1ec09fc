/*
 * Stand-in for JD's asyncTool (com.jd.platform.async), which no registry serves:
 * a small working replacement with the members that the project calls.
 */
package com.jd.platform.async.callback;

import com.jd.platform.async.worker.WorkResult;

/**
 * Told when a worker begins and what it ended with.
 */
public interface ICallback<T, V> {

	void begin();

	void result(boolean success, T param, WorkResult<V> workResult);
}
