/*
 * Runnable that calls done on each listener in array order on whichever thread runs it; a listener
 * that throws stops the rest from being called.
 */
package com.meldavex.rx.nio.executor;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("Duplicates")
class DoneNotifier<Type> implements Runnable
{
    private final Future<Type> future;
    private final FutureListener<Type>[] listeners;

    @SafeVarargs
    DoneNotifier( final Future<Type> future, final FutureListener<Type>... listeners )
    {
        this.future = future;
        this.listeners = listeners;
    }

    @Override
    public void run()
    {
        for( final FutureListener<Type> listener : listeners )
        {
            listener.done( future );
        }
    }

    @NotNull
    @Override
    public String toString()
    {
        // Fixed name shown wherever the runnable is logged, such as the trace line in
        // executeRunnable.
        return "FutureNotifier";
    }
}
