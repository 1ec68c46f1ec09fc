/*
 * Serializable holder that bundles the success flag, the worker's input wrapper and the WorkResult
 * a callback receives, with a getter and setter for each.
 */
package com.lc.ibps.bpmn.async.jd;

import com.jd.platform.async.worker.WorkResult;

import java.io.Serializable;

/**
 * 回调结果的封装
 *
 */
public class CallbackEntity<T, R> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 是否成功
	 */
	private boolean success;
	
	/**
	 * worker 的数据包装
	 */
	private DefaultEntity<T, R> entity;
	
	/**
	 * 包装最后构造的结果
	 */
	private WorkResult<R> workResult;

	/**
	 * The three values are stored as given; unlike DefaultEntity, nothing here is null-checked.
	 */
	public CallbackEntity(boolean success, DefaultEntity<T, R> entity, WorkResult<R> workResult) {
		super();
		this.success = success;
		this.entity = entity;
		this.workResult = workResult;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public DefaultEntity<T, R> getEntity() {
		return entity;
	}

	public void setEntity(DefaultEntity<T, R> entity) {
		this.entity = entity;
	}

	public WorkResult<R> getWorkResult() {
		return workResult;
	}

	public void setWorkResult(WorkResult<R> workResult) {
		this.workResult = workResult;
	}

}
