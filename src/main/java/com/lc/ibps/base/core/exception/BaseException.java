/*
 * Unchecked exception carrying an int state; ExceptionUtil treats a state of 0 as none and keeps
 * looking down the cause chain.
 */
package com.lc.ibps.base.core.exception;

/**
 * 业务异常：带状态码与信息
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int state;

	/**
	 * Copies the state only when wrapping another BaseException; otherwise it stays 0.
	 */
	public BaseException(Throwable cause) {
		super(cause.getMessage(), cause);
		if (cause instanceof BaseException) {
			this.state = ((BaseException) cause).getState();
		}
	}

	public BaseException(int state, String message) {
		super(message);
		this.state = state;
	}

	public BaseException(int state, String message, Object... args) {
		this(state, message);
	}

	public BaseException(int state, String message, Throwable cause) {
		super(message, cause);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
