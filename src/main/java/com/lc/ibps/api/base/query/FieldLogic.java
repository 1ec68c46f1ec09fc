/*
 * Collects column, value and operator triples and renders them as a MyBatis-style where clause,
 * with every value bound as a named parameter in the caller's map rather than written into the
 * SQL.
 */
package com.lc.ibps.api.base.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 查询条件的组合：各条件以 AND 连接，生成 where 子句（列名取自代码，值以参数绑定）。
 */
public class FieldLogic implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Object[]> fields = new ArrayList<Object[]>();

	public void add(String column, Object value, QueryOP op) {
		fields.add(new Object[] { column, value, op });
	}

	public List<Object[]> getFields() {
		return fields;
	}

	/**
	 * 生成 where 子句，参数值放入 params（键名 wv0、wv1_0 ...）
	 */
	public String toSql(Map<String, Object> params) {
		StringBuilder sql = new StringBuilder();
		int i = 0;
		for (Object[] f : fields) {
			String column = (String) f[0];
			Object value = f[1];
			QueryOP op = (QueryOP) f[2];
			// The index advances for every field, IN ones included, so keys stay unique within one
			// call; e.g. fields EQUAL, IN[a,b], EQUAL give wv0, wv1_0, wv1_1 and wv2.
			String key = "wv" + i++;
			if (sql.length() > 0) {
				sql.append(" AND ");
			}
			if (op == QueryOP.IN) {
				// IN accepts a collection, an object array or a single value, which becomes a
				// one-element list.
				Collection<?> values = value instanceof Collection ? (Collection<?>) value
						: value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : java.util.Collections.singletonList(value);
				// An empty IN list renders an always-false predicate instead of invalid "IN ()"
				// SQL.
				if (values.isEmpty()) {
					sql.append("1 = 0");
					continue;
				}
				sql.append(column).append(' ').append(op.op()).append(" (");
				int j = 0;
				for (Object v : values) {
					String k = key + "_" + j;
					params.put(k, v);
					sql.append(j++ > 0 ? ", " : "").append("#{").append(k).append('}');
				}
				sql.append(')');
				continue;
			}
			params.put(key, value);
			sql.append(column).append(' ').append(op.op()).append(" #{").append(key).append('}');
		}
		return sql.toString();
	}
}
