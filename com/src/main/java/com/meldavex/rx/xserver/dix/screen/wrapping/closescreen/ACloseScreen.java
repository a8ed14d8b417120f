/*
 * Base for close-screen decorators. Each instance moves along its shared chain through next(), and
 * adds itself at the index from getChainIndex() or removes itself by equality.
 */
package com.meldavex.rx.xserver.dix.screen.wrapping.closescreen;

import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorBase;
import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;

public abstract class ACloseScreen extends DecoratorBase<ICloseScreen> implements ICloseScreen {
	public ACloseScreen(DecoratorChain<ICloseScreen> chain) {
		super(chain);
	}

	final protected ICloseScreen next() {
		return chain.next(this);
	}

	public final void unwrap() {
		chain.unwrap(this);
	}

	public final void wrap() {
		chain.wrap(this, getChainIndex());
	}
}
