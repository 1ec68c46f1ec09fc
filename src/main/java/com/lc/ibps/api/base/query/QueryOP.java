/*
 * Comparison operators, each holding the SQL token FieldLogic writes between column and parameter.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询条件的比较操作
 */
public enum QueryOP {
	EQUAL("="), NOT_EQUAL("<>"), IN("IN");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	public String op() {
		return op;
	}
}
