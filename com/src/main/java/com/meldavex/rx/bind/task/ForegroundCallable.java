package com.meldavex.rx.bind.task;

import com.meldavex.rx.messages.RXException;

/**
 * An abstract base class for implementations of
 * <code>ForegroundTask</code> that return result and/or throw an exception.
 *
 * @param <Type> The type of the result.
 */
public abstract class ForegroundCallable<Type> implements ForegroundTask<Type> {
    /**
     * {@inheritDoc}
     *
     * Internally dispatches to <code>call()</code>.
     */
    @Override
    public final Type execute() throws RXException {
        // execute() is final, so every subclass supplies call() instead. An RXException thrown by
        // call() propagates unchanged out of execute().
        return call();
    }

    /**
     * Computes a result, or throws an exception if unable to do so.
     *
     * @return A result.
     * @throws RXException If unable to compute the result.
     */
    protected abstract Type call() throws RXException;
}
