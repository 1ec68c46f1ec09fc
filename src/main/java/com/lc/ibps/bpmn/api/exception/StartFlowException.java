/*
 * Unchecked exception for a failed process start; the two-argument constructor keeps the
 * underlying cause for the stack trace.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * 启动流程异常
 */
public class StartFlowException extends RuntimeException {

	private static final long serialVersionUID = -2985712087367392645L;

	public StartFlowException(String message) {
		super(message);
	}

	public StartFlowException(String message, Throwable cause) {
		super(message, cause);
	}
}
