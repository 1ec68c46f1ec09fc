/*
 * Reads a whole file into memory as UTF-8 text and wraps any IO failure in a BaseException with
 * state 500 and the path in the message.
 */
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 以 UTF-8 读出文件的全部内容
	 */
	public static String readFile(String filePath) {
		try {
			return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new BaseException(ExceptionUtil.DEFAULT_STATE, "读取文件失败：" + filePath, e);
		}
	}
}
