/*
 * Keeps one screen's decorators in an ordered list. A decorator calls next() to reach the one
 * after it, start() gives the head, and decorators add or remove themselves by index. Equality and
 * hash code depend only on the list, not on the screen.
 */
package com.meldavex.rx.xserver.dix.screen.wrapping;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.screen.IScreen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Supports the formation of chains of decorators
 */
public class DecoratorChain<I extends Serializable> implements Serializable {
	@OmitFromEqualsAndHashCode
	private final IScreen screen;
	@NotNull
	private final List<I> chain;

	public DecoratorChain(IScreen screen) {
		this.screen = screen;
		chain = new ArrayList<>();
	}

	public final IScreen getScreen() {
		return screen;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DecoratorChain<?> that = (DecoratorChain<?>) o;

		return chain.equals(that.chain);

	}

	@Override
	public int hashCode() {
		return chain.hashCode();
	}

	public List<I> getList() {
		return Collections.unmodifiableList(chain);
	}

	public I next(I decorator) {
		// indexOf uses equals. For a decorator that is not present it returns -1, so get(0) hands
		// back the head, and for the last element get throws IndexOutOfBoundsException.
		return chain.get(chain.indexOf(decorator) + 1);
	}

	public I start() {
		return chain.get(0);
	}

	public void unwrap(I decorator) {
		chain.remove(decorator);
	}

	public void wrap(I decorator, int index) {
		chain.add(index, decorator);
	}
}
