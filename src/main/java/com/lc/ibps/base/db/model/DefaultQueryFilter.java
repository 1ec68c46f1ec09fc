/*
 * Gathers paging, field conditions, sort orders and raw parameters for a query, and turns them
 * into one parameter map for a mapped statement. Callers add to fieldLogic, fieldSortList and
 * params in any order. getParams builds a fresh map from all three on every call, so later
 * additions appear in the next call.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认的查询过滤器
 */
public class DefaultQueryFilter implements QueryFilter, Serializable {

	private static final long serialVersionUID = 1L;

	private Page page;

	private FieldLogic fieldLogic = new FieldLogic();

	private List<FieldSort> fieldSortList = new ArrayList<FieldSort>();

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public FieldLogic getFieldLogic() {
		return fieldLogic;
	}

	@Override
	public void setFieldLogic(FieldLogic fieldLogic) {
		// A null argument resets this to an empty FieldLogic, so getParams can always call
		// getFields and toSql without a null check.
		this.fieldLogic = fieldLogic == null ? new FieldLogic() : fieldLogic;
	}

	@Override
	public List<FieldSort> getFieldSortList() {
		return fieldSortList;
	}

	@Override
	public void setFieldSortList(List<FieldSort> fieldSortList) {
		this.fieldSortList = fieldSortList == null ? new ArrayList<FieldSort>() : fieldSortList;
	}

	@Override
	public void addFieldSort(String field, Direction direction) {
		fieldSortList.add(new FieldSort(field, direction));
	}

	@Override
	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		fieldLogic.add(name, realValue, op);
	}

	@Override
	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public void addParamsFilter(Map<String, Object> params) {
		if (params != null) {
			this.params.putAll(params);
		}
	}

	@Override
	public Map<String, Object> getOriginParams() {
		// Returns the live map, so changes made through it show up in later getParams results.
		return params;
	}

	@Override
	public Map<String, Object> getParams() {
		// Field values overwrite raw params that have the same key: params {a=1} plus a field
		// entry ["a", 2] give a=2 in the result.
		Map<String, Object> rtn = new LinkedHashMap<String, Object>(params);
		for (Object[] f : fieldLogic.getFields()) {
			rtn.put((String) f[0], f[1]);
		}
		// toSql receives the merged map, and whereSql is added only when the generated text is
		// non-empty.
		String whereSql = fieldLogic.toSql(rtn);
		if (whereSql.length() > 0) {
			rtn.put("whereSql", whereSql);
		}
		if (!fieldSortList.isEmpty()) {
			StringBuilder orderBy = new StringBuilder();
			for (FieldSort sort : fieldSortList) {
				// Sorts are joined in list order with a comma and a space, and each one is written
				// by FieldSort's toString.
				orderBy.append(orderBy.length() > 0 ? ", " : "").append(sort);
			}
			rtn.put("orderBySql", orderBy.toString());
		}
		return rtn;
	}
}
