package com.lc.ibps.bpmn;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 所有测试共用的应用上下文（真实的 MariaDB、Redis 与 Activiti）
 */
@SpringBootTest
public abstract class BaseTest {

	protected static final String USER = "u1";

	@BeforeEach
	public void login() {
		login(USER);
	}

	@AfterEach
	public void logout() {
		ContextUtil.cleanAll();
	}

	protected void login(String userId) {
		ContextUtil.setContextVo(new ContextBaseModelVo(userId, userId, "User " + userId));
	}

	/**
	 * 每次运行不同的键，库中已有数据不影响测试
	 */
	protected static String uid(String prefix) {
		return prefix + UniqueIdUtil.getId();
	}
}
