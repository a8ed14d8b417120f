package com.meldavex.rx.bind.task;

/**
 * An abstract base class for implementations of
 * <code>InfallibleForegroundTask</code> that return result and do not throw an exception.
 *
 * @param <Type> The type of the result.
 */
public abstract class InfallibleForegroundCallable<Type> implements InfallibleForegroundTask<Type> {
    /**
     * {@inheritDoc}
     *
     * Internally dispatches to <code>call()</code>.
     */
    @Override
    public final Type execute() {
        // This is final so subclasses implement call() instead. The narrowed execute() signature
        // keeps checked exceptions from escaping.
        return call();
    }

    /**
     * Computes a result.
     *
     * @return A result.
     */
    protected abstract Type call();
}
