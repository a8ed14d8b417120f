package com.meldavex.rx.rmi2;

/**
 * A factory method for decorating an {@link InvocationClient} with an
 * implementation-specific decorator.
 */
public interface InvocationClientDecoratorFactory {
	/**
	 * Decorates an {@link InvocationClient} with an implementation-specific
	 * decorator.
	 *
	 * @param client The invocation client to decorate.
	 * @return The decorated client.
	 */
	InvocationClient decorate(InvocationClient client);
}
