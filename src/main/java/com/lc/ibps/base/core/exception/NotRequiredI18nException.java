/*
 * Subclass of BaseException that adds nothing beyond a state and a message.
 */
package com.lc.ibps.base.core.exception;

/**
 * 信息已是最终文本（无需国际化）的业务异常
 */
public class NotRequiredI18nException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotRequiredI18nException(int state, String message) {
		super(state, message);
	}
}
