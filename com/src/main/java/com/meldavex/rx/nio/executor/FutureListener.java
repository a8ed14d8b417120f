package com.meldavex.rx.nio.executor;

import java.util.concurrent.Future;

/**
 * Called once the future has completed, including by cancellation, usually through the owning
 * executor.
 */
public interface FutureListener<Type>
{
    /***
     * Called when the future has completed.
     *
     * @param future the completed future
     */
    void done( Future<Type> future );
}
