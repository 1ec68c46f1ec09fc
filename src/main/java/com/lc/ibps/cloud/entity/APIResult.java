/*
 * Uniform service response with a status code, message, cause, data and extra variables. The state
 * starts at SUCCESS, so a result built by a constructor counts as successful. success sets only
 * data and message, fail sets state and cause, and call picks one or the other from a supplier's
 * outcome. Callers such as PartyUtil check isSuccess before reading data.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.base.core.util.ExceptionUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.data.util.Pair;

/**
 * 服务接口的返回结果：状态码（{@link #SUCCESS} 为成功）、提示信息、失败原因、数据与附加变量
 */
public class APIResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 200;

	private int state = SUCCESS;
	private String message;
	private String cause;
	private T data;
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();

	public APIResult() {
	}

	public APIResult(T data) {
		this.data = data;
	}

	public static <T> APIResult<T> success(T data) {
		APIResult<T> result = new APIResult<T>(data);
		result.setMessage("success");
		return result;
	}

	public static <T> APIResult<T> fail(int state, String cause) {
		// A failed result has no data, and its cause text doubles as the message.
		APIResult<T> result = new APIResult<T>();
		result.setState(state);
		result.setMessage(cause);
		result.setCause(cause);
		return result;
	}

	/**
	 * 执行调用：返回值作为成功的结果，异常作为失败的结果（状态码与原因见 {@link ExceptionUtil#analysisCauseWithState(Throwable)}）
	 */
	public static <T> APIResult<T> call(Supplier<T> supplier) {
		try {
			return success(supplier.get());
		} catch (RuntimeException e) {
			Pair<Integer, String> cause = ExceptionUtil.analysisCauseWithState(e);
			return fail(cause.getFirst(), cause.getSecond());
		}
	}

	public boolean isSuccess() {
		// Only exactly 200 is success, so 201 or any other code makes isFailed true.
		return state == SUCCESS;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public T getData() {
		return data;
	}

	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}

	public Map<String, Object> getVariables() {
		return variables;
	}
}
