/*
 * Resolves message codes from one static bundle source for the locale bound to the current thread
 * through LocaleContextHolder.
 */
package com.lc.ibps.base.core.util;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * 国际化信息：取 classpath 下 i18n/messages*.properties（UTF-8）中的文本，按当前语言环境，参数以 {0}、{1} 占位
 */
public class I18nUtil {

	private static final ResourceBundleMessageSource MESSAGE_SOURCE = new ResourceBundleMessageSource();

	static {
		MESSAGE_SOURCE.setBasename("i18n/messages");
		MESSAGE_SOURCE.setDefaultEncoding("UTF-8");
		// With system-locale fallback off, a missing locale file falls back to the base messages
		// file rather than the JVM default locale's file.
		MESSAGE_SOURCE.setFallbackToSystemLocale(false);
		MESSAGE_SOURCE.setUseCodeAsDefaultMessage(true);
	}

	/**
	 * 按编码取文本并填入参数；没有该编码时返回编码本身
	 */
	public static String getMessage(String code, Object... args) {
		Locale locale = LocaleContextHolder.getLocale();
		return MESSAGE_SOURCE.getMessage(code, args, locale);
	}
}
