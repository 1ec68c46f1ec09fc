/*
 * Splits a list into fixed-size batches, each copied into its own ArrayList.
 */
package com.lc.ibps.base.framework.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分批工具
 */
public class PageUtils {

	/**
	 * 按每批 batchCount 条把列表分成多批
	 */
	public static <T> List<List<T>> getAllPageDatas(int batchCount, List<T> list) {
		List<List<T>> pages = new ArrayList<List<T>>();
		if (list == null || list.isEmpty()) {
			return pages;
		}
		// A batchCount of zero or less becomes 1. Five items with batch size 2 give batches of 2,
		// 2 and 1.
		int size = Math.max(batchCount, 1);
		for (int i = 0; i < list.size(); i += size) {
			pages.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
		}
		return pages;
	}
}
