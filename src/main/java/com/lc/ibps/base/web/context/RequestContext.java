/*
 * Keeps the servlet request and response in plain ThreadLocals. Unlike ContextUtil's storage,
 * these are not passed to child threads, and clearHttpReqResponse removes both.
 */
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前线程处理的 HTTP 请求与响应
 */
public class RequestContext {

	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();
	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<HttpServletResponse>();

	public static void clearHttpReqResponse() {
		REQUEST.remove();
		RESPONSE.remove();
	}
}
