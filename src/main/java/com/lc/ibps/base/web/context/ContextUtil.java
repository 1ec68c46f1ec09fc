/*
 * Stores the caller context for the current thread in a TransmittableThreadLocal and derives the
 * user id, account, name, token and super-user flag from it. Each getter returns null or false
 * when no context is set. Setting a context that has a tenant id also sets TenantContext's tenant
 * id.
 */
package com.lc.ibps.base.web.context;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 当前线程的调用方上下文（当前用户、访问令牌），子线程继承
 */
public class ContextUtil {

	private static final TransmittableThreadLocal<ContextBaseModelVo> CONTEXT = new TransmittableThreadLocal<ContextBaseModelVo>();

	public static void setContextVo(ContextBaseModelVo contextVo) {
		CONTEXT.set(contextVo);
		// A null context or a null tenant id leaves any tenant id already in TenantContext
		// unchanged.
		if (contextVo != null && contextVo.getTenantId() != null) {
			TenantContext.setCurrentTenantId(contextVo.getTenantId());
		}
	}

	public static ContextBaseModelVo getContextVo() {
		return CONTEXT.get();
	}

	public static String getCurrentUserId() {
		ContextBaseModelVo vo = CONTEXT.get();
		return vo == null ? null : vo.getUserId();
	}

	public static String getCurrentUserAccount() {
		ContextBaseModelVo vo = CONTEXT.get();
		return vo == null ? null : vo.getAccount();
	}

	public static String getCurrentUserFullName() {
		ContextBaseModelVo vo = CONTEXT.get();
		return vo == null ? null : vo.getFullname();
	}

	public static String getCurrentAccessToken() {
		ContextBaseModelVo vo = CONTEXT.get();
		return vo == null ? null : vo.getAccessToken();
	}

	public static boolean isSuper() {
		ContextBaseModelVo vo = CONTEXT.get();
		return vo != null && vo.isSuperUser();
	}

	public static User getCurrentUser() {
		final ContextBaseModelVo vo = CONTEXT.get();
		if (vo == null) {
			return null;
		}
		// The returned User keeps a reference to this context object, so replacing the thread's
		// context later does not change it.
		return new User() {
			@Override
			public String getUserId() {
				return vo.getUserId();
			}

			@Override
			public String getAccount() {
				return vo.getAccount();
			}

			@Override
			public String getFullname() {
				return vo.getFullname();
			}

			@Override
			public boolean isSuper() {
				return vo.isSuperUser();
			}
		};
	}

	public static void cleanAll() {
		// Clears only this context; TenantContext keeps its tenant id until TenantContext.clear is
		// called.
		CONTEXT.remove();
	}
}
