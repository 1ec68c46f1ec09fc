/*
 * Keeps the data source alias and database type per thread in TransmittableThreadLocals, so child
 * threads and TTL-wrapped pool tasks see them. Set and clear both together; DbUtil reads the type
 * first.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 当前线程所用的数据源别名与数据库类型（多租户时切换到租户的数据源）
 */
public class DbContextHolder {

	private static final TransmittableThreadLocal<String> DATA_SOURCE = new TransmittableThreadLocal<String>();
	private static final TransmittableThreadLocal<String> DB_TYPE = new TransmittableThreadLocal<String>();

	public static void setDataSource(String dsAlias, String dbType) {
		DATA_SOURCE.set(dsAlias);
		DB_TYPE.set(dbType);
	}

	public static String getDataSource() {
		return DATA_SOURCE.get();
	}

	public static String getDbType() {
		return DB_TYPE.get();
	}

	public static void clearDataSource() {
		DATA_SOURCE.remove();
		DB_TYPE.remove();
	}
}
