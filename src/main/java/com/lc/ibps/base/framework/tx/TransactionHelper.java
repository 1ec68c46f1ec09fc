/*
 * Clears leftover Spring transaction synchronization from a reused thread.
 */
package com.lc.ibps.base.framework.tx;

import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 事务工具
 */
public class TransactionHelper {

	/**
	 * 清除当前线程残留的事务同步数据（线程池线程复用时调用），当前线程处在活动事务中时不动
	 */
	public static void clearTransactionData() {
		// Acts only when synchronization is registered but no real transaction is active, so an
		// ongoing transaction's state is left alone.
		if (!TransactionSynchronizationManager.isActualTransactionActive() && TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.clear();
		}
	}
}
