/*
 * Wraps another ObservableFuture, passing cancel, isDone and get straight through while running
 * its own listeners on a NioExecutor's thread. The first addListener registers one
 * InnerFutureListener on the wrapped future; when that fires it sets notified and snapshots the
 * list. Listeners added after that point are fired one by one as they arrive, so each is notified
 * once, provided the wrapped future reports completion once. Listeners are handed this adapter,
 * not the wrapped future.
 */
package com.meldavex.rx.nio.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

public abstract class FutureAdapter<Type> implements ObservableFuture<Type>
{
    private final NioExecutor notifierExecutor;
    private final ObservableFuture<Type> future;

    private List<FutureListener> listeners;
    private boolean notified;

    protected FutureAdapter( final ObservableFuture<Type> future, final NioExecutor notifierExecutor )
    {
        this.future           = future;
        this.notifierExecutor = notifierExecutor;
    }

    @Override
    public void addListener( final FutureListener<Type> listener )
    {
        FutureListener listenerToNotify = null;
        synchronized( this )
        {
            if( listeners == null )
            {
                listeners = new ArrayList<>();
                // Registered lazily and only once, since listeners is non-null from here on.
                future.addListener( new InnerFutureListener() );
            }
            listeners.add( listener );

            // The wrapped future already reported done, so this listener missed the snapshot and
            // is fired on its own.
            if( notified ) listenerToNotify = listener;
        }

        // Firing happens after leaving the monitor, so listener code never runs while this
        // adapter's lock is held.
        if(listenerToNotify != null)
        {
            fireDone( listenerToNotify );
        }
    }

    @SuppressWarnings("Duplicates")
    @SafeVarargs
    private final void fireDone( @NotNull final FutureListener<Type>... listeners )
    {
        // On the notifier thread listeners are called inline, each receiving this adapter;
        // elsewhere they are queued as one DoneNotifier, and a refused notifier only logs a
        // warning.
        if( notifierExecutor.isExecutorThread() )
        {
            for( final FutureListener<Type> listener : listeners )
            {
                listener.done( this );
            }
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

    @Override
    public boolean cancel( final boolean mayInterruptIfRunning )
    {
        return future.cancel( mayInterruptIfRunning );
    }

    @Override
    public boolean isCancelled()
    {
        return future.isCancelled();
    }

    @Override
    public boolean isDone()
    {
        return future.isDone();
    }

    @Override
    public Type get() throws InterruptedException, ExecutionException
    {
        return future.get();
    }

    @Override
    public Type get( final long timeout, final TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException
    {
        return future.get( timeout, unit );
    }

    private class InnerFutureListener implements FutureListener<Type>
    {
        @Override
        public void done( final Future<Type> future )
        {
            FutureListener<Type>[] listenersToNotify = null;
            synchronized( FutureAdapter.this )
            {
                // Set in the same locked step as the snapshot, so a concurrent addListener is
                // either in the array or sees notified and fires its listener itself.
                notified = true;
                if( listeners != null )
                {
                    listenersToNotify = listeners.toArray( new FutureListener[listeners.size()] );
                }
            }

            if( listenersToNotify != null )
            {
                FutureAdapter.this.fireDone( listenersToNotify );
            }
        }
    }
}
