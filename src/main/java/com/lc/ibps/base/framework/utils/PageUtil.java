/*
 * Cuts one page out of an in-memory list.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.framework.page.PageList;

import java.util.List;

/**
 * 内存分页
 */
public class PageUtil {

	/**
	 * 从整个列表中取出第 pageNo 页（页码从1开始）
	 */
	public static <T> List<T> buildList(List<T> list, int pageNo, int pageSize, int totalCount) {
		// With 25 items, pageNo 3 and pageSize 10, from=20 and to=25 give 5 items. pageNo 0 counts
		// as page 1.
		int from = Math.max(pageNo - 1, 0) * pageSize;
		int to = Math.min(from + pageSize, list.size());
		List<T> page = from >= to ? java.util.Collections.<T>emptyList() : list.subList(from, to);
		return new PageList<T>(page, pageNo, pageSize, totalCount);
	}
}
