/*
 * Immutable paging summary holding the page number, page size and total row count, all set once
 * through the constructor.
 */
package com.lc.ibps.base.framework.page;

import java.io.Serializable;

/**
 * 分页结果：页码、每页条数、总条数
 */
public class PageResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int page;
	private int limit;
	private int totalCount;

	public PageResult(int page, int limit, int totalCount) {
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
