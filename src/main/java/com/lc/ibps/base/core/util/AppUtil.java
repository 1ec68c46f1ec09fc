/*
 * Holds the application context in a static field so code outside Spring can look up beans and
 * properties and publish events. The field is set by initialize, and every static accessor
 * dereferences it, so calling one before initialization throws NullPointerException.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 应用上下文的静态入口。
 * <p>
 * 作为 ApplicationContextInitializer 在 META-INF/spring.factories 中登记，容器创建任何 Bean 之前即持有上下文。
 */
public class AppUtil implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	private static ApplicationContext context;

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getApplicationContext() {
		return context;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	/**
	 * Converts the property through the environment's conversion service and returns defaultValue
	 * when the key is absent.
	 */
	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return context.getEnvironment().getProperty(key, targetType, defaultValue);
	}

	public static void publishEvent(ApplicationEvent event) {
		context.publishEvent(event);
	}
}
