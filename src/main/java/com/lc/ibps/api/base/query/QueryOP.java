package com.lc.ibps.api.base.query;

/**
 * 查询条件的比较操作
 */
public enum QueryOP {
	EQUAL("="), NOT_EQUAL("<>"), GREAT(">"), GREAT_EQUAL(">="), LESS("<"), LESS_EQUAL("<="), LIKE("LIKE"), IN("IN"), NOT_IN("NOT IN"), IS_NULL("IS NULL"), NOTNULL("IS NOT NULL");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	public String op() {
		return op;
	}
}
