package com.meldavex.rx.nio.executor;

import java.util.concurrent.Future;

/**
 * A Future that fires a listener when done instead of making someone call .get() to get the result.
 *
 * @param <Type> - The result type.
 */
@SuppressWarnings("UnusedDeclaration")
public interface ObservableFuture<Type> extends Future<Type> {

    /**
     * Adds a FutureListener to notify when the Future is done.
     * If the Future is already done, the listener is still called.
     * FutureListeners will be called even if the Future is canceled, and
     * possibly even if an exception is thrown while running the Future.
     *
     * @param listener - the listener to notify.
     */
    void addListener(FutureListener<Type> listener);
}
