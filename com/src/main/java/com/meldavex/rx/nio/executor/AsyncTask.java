/*
 * Future completed by its subclass through setResult or setException, or by cancel, with threads
 * blocking in get until then. All fields are guarded by this object's monitor; done is also
 * volatile so the timed wait's condition can read it. Listeners added before completion are handed
 * to the NioExecutor together as one DoneNotifier, while each listener added afterwards is queued
 * on its own.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AsyncTask<Type> implements ObservableFuture<Type>
{
    protected final Logger logger;
    protected final NioExecutor executor;

    private boolean canceled;
    private volatile boolean done;
    private Type result;
    private Throwable exception;
    private List<FutureListener<Type>> listeners;

    public AsyncTask( @Nullable final NioExecutor executor,
                      final Logger logger )
    {
        // Both executor and logger are required; a null for either throws NullPointerException at
        // construction.
        if( executor == null ) throw new NullPointerException( "executor cannot be null" );

        if( logger == null ) throw new NullPointerException( "logger cannot be null" );

        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public abstract String toString();

    @Override
    public final synchronized boolean cancel( final boolean mayInterruptIfRunning )
    {
        // mayInterruptIfRunning is not consulted; canceling only marks the task done and canceled,
        // and returns false once it has finished or been canceled.
        if( !done && !canceled )
        {
            logger.debug( "Canceling '{}'", this );

            done = true;
            canceled = true;

            if( listeners != null )
            {
                // Listeners run later on the executor, not inside this synchronized block;
                // notifyAll then wakes threads blocked in get().
                executor.execute( new DoneNotifier<>( this, listeners.toArray( new FutureListener[listeners.size()] ) ) );
            }
            notifyAll();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isCancelled()
    {
        return canceled;
    }

    @Override
    public synchronized boolean isDone()
    {
        return done;
    }

    @Override
    public synchronized Type get() throws InterruptedException, ExecutionException
    {
        waitForDone();
        // A canceled task throws CancellationException; otherwise a stored exception is wrapped in
        // ExecutionException, and only then is the result, possibly null, returned.
        if( canceled ) throw new CancellationException();
        if( exception != null ) throw new ExecutionException( exception.getMessage(), exception );
        return result;
    }

    private synchronized void waitForDone() throws InterruptedException
    {
        while( !done )
        {
            // wait() releases the monitor so finish and cancel can take it and call notifyAll; the
            // loop re-checks done after every wakeup.
            wait();
        }
    }

    @Override
    public synchronized Type get( final long timeout, TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException
    {
        waitForDone( timeout, unit );

        if( canceled ) throw new CancellationException();
        if( exception != null ) throw new ExecutionException( exception.getMessage(), exception );
        return result;
    }

    private void waitForDone( final long timeout, final TimeUnit unit ) throws InterruptedException, TimeoutException
    {
        final Condition condition = new Condition()
        {
            @Override
            public boolean isSatisfied()
            {
                return done;
            }
        };
        // Passes this object, whose monitor get(timeout, unit) already holds, with a condition
        // that reads done.
        Time.await( condition, timeout, unit, this );
    }

    @Override
    public final synchronized void addListener( final FutureListener<Type> listener )
    {
        // Once done, the listener is queued straight to the executor; before that it is stored for
        // finish or cancel to send.
        if( done )
        {
            executor.execute( new DoneNotifier<>( this, listener ) );
        }
        else
        {
            if( listeners == null ) listeners = new ArrayList<>();
            listeners.add( listener );
        }
    }

    protected void setResult( @Nullable final Type result )
    {
        finish( result, null );
    }

    protected void setException( final Throwable exception )
    {
        finish( null, exception );
    }

    private synchronized void finish( @Nullable final Type result, @Nullable final Throwable exception )
    {
        // Only the first completion counts: after a result, exception or cancel, later calls only
        // log a warning, e.g. setException after cancel leaves get() throwing
        // CancellationException.
        if( !done )
        {
            if( exception != null )
                logger.debug( "Finishing '{}' with exception: {}", this, exception.getMessage() );
            else
                logger.debug( "Finishing '{}' with result: {}", this, result );

            done = true;

            this.result = result;
            this.exception = exception;

            //noinspection Duplicates
            if( listeners != null )
            {
                executor.execute( new DoneNotifier<>( this, listeners.toArray( new FutureListener[listeners.size()] ) ) );
            }
            notifyAll();
        }
        else
        {
            logger.warn( "Task already finished: " + this );
        }
    }
}
