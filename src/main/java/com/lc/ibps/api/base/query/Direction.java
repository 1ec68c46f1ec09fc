/*
 * Sort directions; FieldSort writes the constant name straight into order-by text.
 */
package com.lc.ibps.api.base.query;

/**
 * 排序方向
 */
public enum Direction {
	ASC, DESC
}
