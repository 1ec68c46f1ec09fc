/*
 * Wraps the single input handed to a worker; the constructor rejects a null input, while setInput
 * stores any value without running verify.
 */
package com.lc.ibps.bpmn.async.jd;

import java.io.Serializable;
import java.util.Objects;

/**
 * 用于worker的输入输出封装
 *
 */
public class DefaultEntity <IN, OUT> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 想要传什么参数放这里
	 */
	private IN input;

	public void verify() {
		if (Objects.isNull(this.input)) {
			throw new IllegalArgumentException("The param 'input' is null.");
		}
	}

	public DefaultEntity(IN input) {
		super();
		this.input = input;
		// verify runs after the assignment, so it checks the value that was passed in.
		verify();
	}

	public IN getInput() {
		return input;
	}
	
	public void setInput(IN input) {
		this.input = input;
	}
}
