package com.lc.ibps.bpmn.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 任务测试共用：组织服务替身中的用户 u1..u3，以及小工具
 */
public abstract class TaskTestSupport extends BaseTest {

	@Autowired
	protected JdbcTemplate jdbc;

	@BeforeEach
	public void orgUsers() {
		for (String id : new String[] { "u1", "u2", "u3" }) {
			jdbc.update("INSERT IGNORE INTO IBPS_STUB_PARTY_USER (ID_, ACCOUNT_, FULLNAME_) VALUES (?, ?, ?)", id, id, "User " + id);
		}
	}

	protected void user(String id, String fullname) {
		jdbc.update("INSERT INTO IBPS_STUB_PARTY_USER (ID_, ACCOUNT_, FULLNAME_) VALUES (?, ?, ?)", id, id, fullname);
	}

	protected String task(IBpmProcInst inst) {
		return tasks(inst.getId()).get(0).getId();
	}

	protected static void fails(StateEnum state, Executable call) {
		assertEquals(state.getCode(), assertThrows(BaseException.class, call).getState());
	}
}
