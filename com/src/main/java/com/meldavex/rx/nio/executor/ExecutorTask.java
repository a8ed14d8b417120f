/*
 * Listenable future that AbstractExecutor.submit builds around a Callable, or a Runnable with a
 * fixed result. Completion listeners run on the notifier executor's thread: directly when already
 * there, otherwise through a queued DoneNotifier, with a warning and no notification if the
 * executor refuses it. Cancel never asks to interrupt.
 */
package com.meldavex.rx.nio.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;

import org.jetbrains.annotations.NotNull;

final class ExecutorTask<Type> extends ObservableFutureTask<Type>
{
    private final AbstractExecutor notifierExecutor;

    ExecutorTask( final Callable<Type> typeCallable, final AbstractExecutor notifierExecutor )
    {
        super( typeCallable );
        this.notifierExecutor = notifierExecutor;
    }

    ExecutorTask( final Runnable runnable, final Type result, final AbstractExecutor notifierExecutor )
    {
        super( runnable, result );
        this.notifierExecutor = notifierExecutor;
    }

    @Override
    public boolean cancel( final boolean mayInterruptIfRunning )
    {
        return super.cancel( false );
    }

    @SuppressWarnings("Duplicates")
    @Override
    @SafeVarargs
    protected final void fireDone( @NotNull final FutureListener<Type>... listeners )
    {
        if( notifierExecutor.isExecutorThread() )
        {
            super.fireDone( listeners );
        }
        else
        {
            try
            {
                notifierExecutor.execute( new DoneNotifier<>( this, listeners ) );
            }
            catch( final RejectedExecutionException ignore )
            {
                // The rejection is swallowed here, so only the listeners are skipped and the
                // exception goes no further.
                notifierExecutor.logger.warn("Unable to notify listeners due to executor shutdown" );
            }
        }
    }
}
