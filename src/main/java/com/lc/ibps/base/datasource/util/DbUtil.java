/*
 * Reports the current lowercase database type, preferring the thread's switched type and otherwise
 * the primary data source's product name, cached after the first lookup.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 数据库工具
 */
public class DbUtil {

	private static volatile String defaultDbType;

	/**
	 * 当前数据库类型（小写，如 mysql、mariadb）：线程已切换数据源时取其类型，否则取主数据源的产品名
	 */
	public static String getCurDBtype() {
		String dbType = DbContextHolder.getDbType();
		if (dbType != null) {
			return dbType;
		}
		// Concurrent first calls may each read metadata; volatile makes the cached name visible to
		// all threads, and each write stores the same bean's product name.
		if (defaultDbType == null) {
			DataSource dataSource = AppUtil.getBean(DataSource.class);
			Connection conn = DataSourceUtils.getConnection(dataSource);
			try {
				defaultDbType = conn.getMetaData().getDatabaseProductName().toLowerCase(Locale.ROOT);
			} catch (SQLException e) {
				throw new IllegalStateException("读取数据库类型失败", e);
			} finally {
				DataSourceUtils.releaseConnection(conn, dataSource);
			}
		}
		return defaultDbType;
	}
}
