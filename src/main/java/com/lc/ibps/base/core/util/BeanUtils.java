/*
 * Static helpers for emptiness tests, property copying and deep copies. isEmpty knows strings,
 * collections, maps and arrays and treats any other non-null object as non-empty;
 * copyNotNullProperties moves matching properties through Spring bean wrappers; copy round-trips
 * an object through Java serialization.
 */
package com.lc.ibps.base.core.util;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 对象工具
 */
public class BeanUtils {

	/**
	 * null、空串、空集合、空 Map、空数组为空
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			// Whitespace-only strings count as empty, e.g. "  " returns true.
			return ((String) o).trim().isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Covers primitive arrays too, which the Collection check misses.
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * 把 orig 的非空属性复制到 dest 的同名属性
	 */
	public static void copyNotNullProperties(Object dest, Object orig) {
		if (dest == null || orig == null) {
			return;
		}
		BeanWrapper src = new BeanWrapperImpl(orig);
		BeanWrapper target = new BeanWrapperImpl(dest);
		for (PropertyDescriptor pd : src.getPropertyDescriptors()) {
			String name = pd.getName();
			// Properties the destination cannot write, such as "class", are skipped.
			if (!src.isReadableProperty(name) || !target.isWritableProperty(name)) {
				continue;
			}
			Object value = src.getPropertyValue(name);
			if (value == null) {
				continue;
			}
			Class<?> type = target.getPropertyType(name);
			// Copies only when the value already fits the destination type, so no conversion is
			// tried; e.g. a String source into an Integer property leaves the destination
			// unchanged.
			if (type != null && org.springframework.util.ClassUtils.isAssignableValue(type, value)) {
				target.setPropertyValue(name, value);
			}
		}
	}

	/**
	 * 深复制（序列化方式）
	 */
	public static Object copy(Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The cast makes a non-Serializable argument fail with ClassCastException, which the
			// catch wraps as IllegalStateException.
			oos.writeObject((Serializable) obj);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return ois.readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * clazz 是否是 parent 或其子类
	 */
	public static boolean isInherit(Class<?> clazz, Class<?> parent) {
		return clazz != null && parent != null && parent.isAssignableFrom(clazz);
	}
}
