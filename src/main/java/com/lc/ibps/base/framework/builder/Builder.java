/*
 * Records setter calls and replays them on a fresh instance each time build is called.
 */
package com.lc.ibps.base.framework.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 通用构建器：Builder.of(Po::new).with(Po::setX, x).build()
 */
public class Builder<T> {

	private final Supplier<T> instantiator;

	private final List<Consumer<T>> modifiers = new ArrayList<Consumer<T>>();

	private Builder(Supplier<T> instantiator) {
		this.instantiator = instantiator;
	}

	public static <T> Builder<T> of(Supplier<T> instantiator) {
		return new Builder<T>(instantiator);
	}

	public <V> Builder<T> with(BiConsumer<? super T, V> setter, V value) {
		// The value is captured now. Each build applies the modifiers in the order with was
		// called, so a later call for the same setter wins.
		modifiers.add(instance -> setter.accept(instance, value));
		return this;
	}

	public T build() {
		T value = instantiator.get();
		for (Consumer<T> modifier : modifiers) {
			modifier.accept(value);
		}
		return value;
	}
}
