/*
 * Unchecked exception for process definition errors, with message-only and message-plus-cause
 * constructors.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * 流程定义异常
 */
public class ProcessDefException extends RuntimeException {

	private static final long serialVersionUID = 7325014236574401364L;

	public ProcessDefException(String message) {
		super(message);
	}

	public ProcessDefException(String message, Throwable cause) {
		super(message, cause);
	}
}
