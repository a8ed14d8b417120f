/*
 * Future created already finished, holding either a result or an exception. It cannot be canceled,
 * get never blocks and the timed get ignores its limits. Each addListener queues its own
 * DoneNotifier on the given executor.
 */
package com.meldavex.rx.nio.executor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Nullable;

public final class CompletedExecutorTask<Type> implements ObservableFuture<Type>
{
    private final Executor      executor;
    private final Type          result;
    private final Throwable     exception;

    public CompletedExecutorTask( final Executor executor, final Type result )
    {
        this( executor, result, null );
    }

    public CompletedExecutorTask( final Executor executor, final Throwable exception )
    {
        this( executor, null, exception );
    }

    private CompletedExecutorTask( final Executor executor, @Nullable final Type result, @Nullable final Throwable exception )
    {
        this.executor = executor;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public boolean cancel( final boolean mayInterruptIfRunning )
    {
        return false;
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public boolean isDone()
    {
        return true;
    }

    @Override
    public Type get() throws ExecutionException
    {
        // An exception, when present, takes precedence over the result; the public constructors
        // each set only one of them.
        if( exception != null ) throw new ExecutionException( exception.getMessage(), exception );
        return result;
    }

    @Override
    public Type get( final long timeout, final TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException
    {
        return get();
    }

    @Override
    public void addListener( final FutureListener<Type> listener )
    {
        // Listeners are never called on the caller's thread even though the task is complete;
        // exceptions from execute reach the caller.
        executor.execute( new DoneNotifier<>( this, listener ) );
    }
}
