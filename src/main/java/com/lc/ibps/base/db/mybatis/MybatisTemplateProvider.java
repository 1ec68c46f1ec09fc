/*
 * Runs a map of SQL statements through a Spring JdbcTemplate in the map's iteration order, as one
 * plain update or one batch per entry.
 */
package com.lc.ibps.base.db.mybatis;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 通过 JDBC 模板按顺序执行一组 SQL
 */
@Component
public class MybatisTemplateProvider {

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 按 Map 的顺序执行各 SQL：参数列表为空时执行一次，否则每组参数执行一次（批量）
	 */
	public void execute(Map<String, List<Object[]>> sqls) {
		if (sqls == null) {
			return;
		}
		for (Map.Entry<String, List<Object[]>> entry : sqls.entrySet()) {
			List<Object[]> args = entry.getValue();
			// A null or empty argument list runs the SQL once without parameters. Otherwise each
			// Object[] is one batch row, so two rows give two executions.
			if (args == null || args.isEmpty()) {
				jdbcTemplate.update(entry.getKey());
			} else {
				jdbcTemplate.batchUpdate(entry.getKey(), args);
			}
		}
	}
}
