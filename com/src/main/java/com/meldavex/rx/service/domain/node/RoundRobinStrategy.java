/*
 * Rotates through candidates with one atomic counter that persists across calls, so repeated picks
 * on the same instance spread evenly.
 */
package com.meldavex.rx.service.domain.node;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class RoundRobinStrategy<T> implements SelectionStrategy<T>, Serializable {

    @NotNull
    private final AtomicInteger nextIndex;

	public RoundRobinStrategy() {
		nextIndex = new AtomicInteger(0);
	}

	@Override
	public int getBest(T[] candidates) {
		if (candidates.length == 0) return -1;
		// The counter is taken modulo the current array length, so with three candidates the calls
		// yield 0, 1, 2, 0.
		return nextIndex.getAndIncrement() % candidates.length;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RoundRobinStrategy that = (RoundRobinStrategy) o;

		return nextIndex.equals(that.nextIndex);
	}

	@Override
	public int hashCode() {
		return nextIndex.hashCode();
	}
}
