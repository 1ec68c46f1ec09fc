/*
 * ArrayList holding one page of rows plus a PageResult built from page, limit and totalCount; with
 * the no-arg constructor, pageResult stays null until setPageResult is called.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 带分页结果的列表
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private PageResult pageResult;

	public PageList() {
	}

	public PageList(Collection<? extends E> c, int page, int limit, int totalCount) {
		super(c);
		this.pageResult = new PageResult(page, limit, totalCount);
	}

	public PageResult getPageResult() {
		return pageResult;
	}

	public void setPageResult(PageResult pageResult) {
		this.pageResult = pageResult;
	}
}
