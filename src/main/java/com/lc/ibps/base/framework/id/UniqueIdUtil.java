/*
 * Produces primary keys as decimal strings from Hutool's snowflake ID generator.
 */
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

/**
 * 唯一主键：雪花算法生成的数字串，按时间递增
 */
public class UniqueIdUtil {

	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}
}
