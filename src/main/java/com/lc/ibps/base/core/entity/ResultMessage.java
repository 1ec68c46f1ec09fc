/*
 * Serializable outcome of an operation with an int result code, a message and an optional cause.
 * The factory methods set the code to SUCCESS (1) or FAIL (0), and isSuccess compares only against
 * SUCCESS, so any other code counts as failure.
 */
package com.lc.ibps.base.core.entity;

import java.io.Serializable;

/**
 * 操作结果：成功与否、提示信息与失败原因
 */
public class ResultMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 1;
	public static final int FAIL = 0;

	private int result;
	private String message;
	private String cause;

	/**
	 * The result starts at 0, which equals FAIL.
	 */
	public ResultMessage() {
	}

	public ResultMessage(int result, String message) {
		this.result = result;
		this.message = message;
	}

	public ResultMessage(int result, String message, String cause) {
		this.result = result;
		this.message = message;
		this.cause = cause;
	}

	public static ResultMessage success(String message) {
		return new ResultMessage(SUCCESS, message);
	}

	public static ResultMessage fail(String message, String cause) {
		return new ResultMessage(FAIL, message, cause);
	}

	public boolean isSuccess() {
		return result == SUCCESS;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}
}
