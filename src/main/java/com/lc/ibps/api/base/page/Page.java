/*
 * Mutable paging request that defaults to page 1 with 20 rows; neither the constructor nor the
 * setters check ranges, so callers must pass sensible values.
 */
package com.lc.ibps.api.base.page;

import java.io.Serializable;

/**
 * 分页信息：页码从1开始。
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNo = 1;

	private int pageSize = 20;

	public Page() {
	}

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
