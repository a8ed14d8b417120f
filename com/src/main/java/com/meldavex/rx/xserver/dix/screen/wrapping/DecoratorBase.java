/*
 * Shared base for decorators that sit in a DecoratorChain. Each decorator reaches its screen
 * through the chain, and getChainIndex tells the chain where to place it. Equality goes by
 * concrete class alone, so any two instances of one decorator class are equal whatever chain they
 * belong to. hashCode hashes the class name, which keeps it consistent with that rule.
 */
package com.meldavex.rx.xserver.dix.screen.wrapping;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.screen.IScreen;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Base for one decorator in a chain of screen function decorators. Each decorator does its part
 * and passes the call on to the next one in its chain.
 */
public abstract class DecoratorBase<I extends Serializable> implements Serializable {
	/**
	 * The chain holds this decorator, so it must stay out of equals and hashCode, which would
	 * otherwise recurse.
	 */
	@OmitFromEqualsAndHashCode
	@NotNull
	protected final DecoratorChain<I> chain;

	protected DecoratorBase(@NotNull DecoratorChain<I> chain) {
		this.chain = chain;
	}

	public final IScreen getScreen() {
		return chain.getScreen();
	}

	/**
	 * @return where wrap() inserts this decorator; 0, the front of the chain, unless a subclass
	 * needs to run after another decorator.
	 */
	protected int getChainIndex() {
		// Subclasses override this only to move themselves deeper in the chain.
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact class match, not instanceof, so a subclass never equals its parent decorator
		// class.
		return o != null && getClass() == o.getClass();
	}

	@Override
	public int hashCode() {
		// Equal objects share a class, so they share its name and therefore this hash.
		return getClass().getName().hashCode();
	}
}
