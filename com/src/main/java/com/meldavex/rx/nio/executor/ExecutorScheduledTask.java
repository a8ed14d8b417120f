/*
 * Scheduled, listenable task whose completion listeners run on a given NioExecutor's thread. The
 * work and scheduled nano time go to the base class; fireDone calls the base class directly when
 * already on that thread, otherwise queues a DoneNotifier there. If the executor refuses the
 * notifier, a warning is logged and those listeners are not called. Cancellation never asks for
 * interruption.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;

import org.jetbrains.annotations.NotNull;

// equals() and hashCode() defer to the base class; the notifier executor
// is not part of them.
final class ExecutorScheduledTask<Type> extends ScheduledObservableFutureTask<Type>
{
    @OmitFromEqualsAndHashCode
    private final NioExecutor notifierExecutor;

    ExecutorScheduledTask( final Callable<Type> typeCallable, final long scheduledNanoTime, final NioExecutor notifierExecutor )
    {
        super( typeCallable, scheduledNanoTime );
        this.notifierExecutor = notifierExecutor;
    }

    ExecutorScheduledTask( final Runnable runnable, final Type result, final long scheduledNanoTime, final NioExecutor notifierExecutor )
    {
        super( runnable, result, scheduledNanoTime );
        this.notifierExecutor = notifierExecutor;
    }

    @Override
    public boolean equals( final Object o )
    {
        // Only base-class state is compared, so two tasks differing only in notifier executor are
        // equal.
        return super.equals( o );
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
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
                notifierExecutor.logger.warn("Unable to notify listeners due to executor shutdown" );
            }
        }
    }
}
