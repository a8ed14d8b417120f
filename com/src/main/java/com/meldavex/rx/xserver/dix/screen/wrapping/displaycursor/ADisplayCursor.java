/*
 * Base for display-cursor decorators. Each instance reaches the following decorator through its
 * shared chain, and inserts itself at the index from getChainIndex() or removes itself by
 * equality.
 */
package com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor;

import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorBase;
import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;

public abstract class ADisplayCursor extends DecoratorBase<IDisplayCursor> implements IDisplayCursor {
	public ADisplayCursor(final DecoratorChain<IDisplayCursor> chain) {
		super(chain);
	}

	final protected IDisplayCursor next() {
		return chain.next(this);
	}

	public final void unwrap() {
		chain.unwrap(this);
	}

	public final void wrap() {
		chain.wrap(this, getChainIndex());
	}
}
