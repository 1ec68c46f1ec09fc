/*
 * Callback for the Async library typed to DefaultEntity input and R result, whose begin and result
 * hooks are empty, so a worker's outcome is not recorded through it.
 */
package com.lc.ibps.bpmn.async.jd;

import com.jd.platform.async.callback.ICallback;
import com.jd.platform.async.worker.WorkResult;

import java.io.Serializable;

/**
 * 默认的回调类
 *
 */
public class DefaultCallback<T, R> implements ICallback<DefaultEntity<T, R>, R>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public void begin() {
		// 如果需要数据上下文，则可以在此设置
	}

	@Override
	public void result(boolean success, DefaultEntity<T, R> param, WorkResult<R> workResult) {
		// 如果需要数据上下文，则可以从上下文中获取
	}

}
