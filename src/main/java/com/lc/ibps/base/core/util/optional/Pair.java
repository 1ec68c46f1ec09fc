/*
 * Immutable two-value holder created only through of; either value may be null, and it serializes
 * only when both values can.
 */
package com.lc.ibps.base.core.util.optional;

import java.io.Serializable;

/**
 * 二元组
 */
public final class Pair<F, S> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final F first;
	private final S second;

	private Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> of(F first, S second) {
		return new Pair<F, S>(first, second);
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
