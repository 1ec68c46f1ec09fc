/*
 * Contract for a query filter that bundles paging, where conditions, sort fields and raw
 * parameters into one statement-parameter map.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.util.List;
import java.util.Map;

/**
 * 查询过滤器：过滤条件（where）、排序（order by）、分页（limit）与参数。
 */
public interface QueryFilter {

	/**
	 * A null page means no paging; MyBatisQueryDaoImpl.selectPage then runs the full query.
	 */
	Page getPage();

	void setPage(Page page);

	FieldLogic getFieldLogic();

	void setFieldLogic(FieldLogic fieldLogic);

	List<FieldSort> getFieldSortList();

	void setFieldSortList(List<FieldSort> fieldSortList);

	void addFieldSort(String field, Direction direction);

	void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op);

	void addParamsFilter(String key, Object value);

	void addParamsFilter(Map<String, Object> params);

	/**
	 * 通过 addParamsFilter 加入的参数
	 */
	Map<String, Object> getOriginParams();

	/**
	 * 语句参数：原始参数、各过滤字段的值，以及 whereSql、orderBySql
	 */
	Map<String, Object> getParams();
}
