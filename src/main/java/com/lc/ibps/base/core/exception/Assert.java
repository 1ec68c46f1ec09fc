package com.lc.ibps.base.core.exception;

/**
 * 断言：不满足时抛出带状态码的业务异常
 */
public class Assert {

	/**
	 * 对象为 null 时抛出 BaseException(state, message)
	 */
	public static void notNull(Object object, String message, int state) {
		if (object == null) {
			throw new BaseException(state, message);
		}
	}
}
