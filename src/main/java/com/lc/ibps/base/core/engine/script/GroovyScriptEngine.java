/*
 * Spring component that runs Groovy script text with named variables and returns its result.
 * Compiled script classes are cached by their exact text in a concurrent map, while each call
 * builds a fresh Binding and script instance, so variables from one call never reach another.
 */
package com.lc.ibps.base.core.engine.script;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.springframework.stereotype.Component;

/**
 * Groovy 脚本引擎：以变量执行脚本，脚本编译一次后缓存（每次执行用新的脚本实例，线程安全）
 */
@Component
public class GroovyScriptEngine {

	private final GroovyShell shell = new GroovyShell(GroovyScriptEngine.class.getClassLoader());

	private final Map<String, Class<? extends Script>> scriptCache = new ConcurrentHashMap<String, Class<? extends Script>>();

	/**
	 * 执行脚本，返回脚本的结果
	 */
	public Object execute(String script, Map<String, Object> vars) {
		// Keyed by the full source text, so scripts that differ only in whitespace compile and
		// cache separately; entries are never removed.
		Class<? extends Script> clazz = scriptCache.computeIfAbsent(script, s -> shell.parse(s).getClass());
		Binding binding = new Binding();
		if (vars != null) {
			for (Map.Entry<String, Object> entry : vars.entrySet()) {
				binding.setVariable(entry.getKey(), entry.getValue());
			}
		}
		Script instance = InvokerHelper.createScript(clazz, binding);
		return instance.run();
	}

	/**
	 * 执行脚本，结果按 Groovy 的真值规则转为布尔值（null、false、0、空串、空集合为 false）
	 */
	public boolean executeBoolean(String script, Map<String, Object> vars) {
		return DefaultTypeTransformation.castToBoolean(execute(script, vars));
	}
}
