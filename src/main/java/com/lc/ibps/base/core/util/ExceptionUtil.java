/*
 * Turns any throwable into a status code and message pair by walking its cause chain;
 * analysisCause keeps only the message part.
 */
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;

import org.springframework.data.util.Pair;

/**
 * 异常分析工具
 */
public class ExceptionUtil {

	/**
	 * 没有业务状态码的异常所用的状态码
	 */
	public static final int DEFAULT_STATE = 500;

	/**
	 * 异常的原因（见 {@link #analysisCauseWithState(Throwable)}）
	 */
	public static String analysisCause(Throwable e) {
		return analysisCauseWithState(e).getSecond();
	}

	/**
	 * 异常的状态码与原因：异常链上第一个带状态码的业务异常（BaseException）的状态码与信息；
	 * 没有时状态码为 {@link #DEFAULT_STATE}，信息取最底层原因的信息（为空时取其类名）
	 */
	public static Pair<Integer, String> analysisCauseWithState(Throwable e) {
		if (e == null) {
			return Pair.of(DEFAULT_STATE, "");
		}
		Throwable root = e;
		Throwable cur = e;
		// Depth is capped at 100 so a long or cyclic chain cannot loop forever; e.g. a
		// RuntimeException wrapping BaseException(404, "x") yields (404, "x").
		for (int depth = 0; cur != null && depth < 100; depth++) {
			if (cur instanceof BaseException && ((BaseException) cur).getState() != 0) {
				String msg = cur.getMessage();
				return Pair.of(((BaseException) cur).getState(), msg == null ? cur.getClass().getName() : msg);
			}
			root = cur;
			// Treats a cause that points to itself as the end of the chain.
			cur = cur.getCause() == cur ? null : cur.getCause();
		}
		String msg = root.getMessage();
		return Pair.of(DEFAULT_STATE, msg == null || msg.trim().isEmpty() ? root.getClass().getName() : msg);
	}
}
