/*
 * Immutable column and direction pair whose toString yields an order-by fragment such as
 * "create_time DESC"; a null direction makes toString throw NullPointerException.
 */
package com.lc.ibps.api.base.query;

import java.io.Serializable;

/**
 * 排序字段：字段为表的列名。
 */
public class FieldSort implements Serializable {

	private static final long serialVersionUID = 1L;

	private String field;

	private Direction direction;

	public FieldSort(String field, Direction direction) {
		this.field = field;
		this.direction = direction;
	}

	public String getField() {
		return field;
	}

	public Direction getDirection() {
		return direction;
	}

	@Override
	public String toString() {
		return field + " " + direction.name();
	}
}
