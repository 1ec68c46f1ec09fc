/*
 * Base for MyBatis DAOs that holds the injected SqlSessionTemplate and builds statement ids from
 * the subclass namespace.
 */
package com.lc.ibps.base.db.ddd.dao;

import com.lc.ibps.base.core.util.MapBuilder;

import java.io.Serializable;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MyBatis Dao 的公共部分：会话与语句名。
 */
public abstract class MyBatisBaseDao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized DAO has no template until one is injected again.
	 */
	protected transient SqlSessionTemplate sqlSessionTemplate;

	@Autowired
	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
	}

	public abstract String getNamespace();

	/**
	 * E.g. namespace "com.x.Foo" and key "get" give "com.x.Foo.get".
	 */
	protected String stmt(String sqlKey) {
		return getNamespace() + "." + sqlKey;
	}

	/**
	 * 参数构建：b().a(k, v).p()
	 */
	protected MapBuilder b() {
		return new MapBuilder();
	}
}
