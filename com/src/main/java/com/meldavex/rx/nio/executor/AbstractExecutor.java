/*
 * Keeps a process-wide registry of executors and gives each executor shared task plumbing:
 * submitting work as listenable futures, running tasks with uncaught failures logged, and pushing
 * envelopes through handler chains. Subclasses supply the thread check, execute, shutdown and
 * logState, and use addExecutor and removeExecutor to enter and leave the registry that
 * joinExecutors polls and logStateOfExecutors walks. envelopeSources is changed only on the
 * executor's own thread; calls from other threads are reposted through execute. Nested dispatches
 * and tasks raise dispatchLevel, which turns log prefixes into indentation.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.envelope.Envelope;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/***
 * Common methods for executing tasks in the executor service and maintaining
 * a running list of currently active executors.
 *
 * Use the joinExecutors() method to wait until all executors are shut down.
 */
@SuppressWarnings("Duplicates")
public abstract class AbstractExecutor implements Executor
{
    private static final Logger LOGGER = LogManager.getLogger();
    private static final AbstractExecutor[] ABSTRACT_EXECUTOR_ARRAY_TYPE = new AbstractExecutor[0];

    /**
     * Synchronized wrapper, so add, remove, isEmpty and toArray are each atomic, but compound
     * steps need the list's own monitor, as logStateOfExecutors takes.
     */
    private static final Collection<AbstractExecutor> executors = Collections.synchronizedList( new ArrayList<>() );

    protected static void addExecutor( final AbstractExecutor executor )
    {
        executors.add( executor );
    }

    protected static void removeExecutor( final AbstractExecutor executor )
    {
        executors.remove( executor );
    }

    /***
     * Cause the current thread to wait until all executors have shut down.
     */
    public static void joinExecutors()
    {
        try
        {
            // Holds the result of the first isEmpty check: null before any check, FALSE if
            // executors were still registered then, so the success message is logged only when the
            // call actually had to wait.
            final AtomicReference<Boolean> firstResponse = new AtomicReference<>( null );

            // Given a one-second limit and a 50 ms interval; if executors are still registered
            // when the limit passes, the TimeoutException branch below lists them.
            Time.await( new Condition()
            {
                @Override
                public boolean isSatisfied()
                {
                    boolean result = executors.isEmpty();
                    if( firstResponse.get() == null ) firstResponse.set( result );
                    return result;
                }
            }, 1, TimeUnit.SECONDS, 50, TimeUnit.MILLISECONDS );

            // Was satisfied without a timeout exception, report
            if( firstResponse.get() == Boolean.FALSE ) LOGGER.info( "All executors have now shut down" );
        }
        catch( final InterruptedException ignore )
        {
        }
        catch( final TimeoutException ignore )
        {
            // Snapshot taken after the timeout; executors may have deregistered meanwhile, and an
            // empty snapshot logs nothing.
            final AbstractExecutor[] e = executors.toArray( ABSTRACT_EXECUTOR_ARRAY_TYPE );
            if( e.length > 0 )
            {
                LOGGER.warn( "Not all executors have shut down (yet)" );
                LOGGER.info( "Waiting for:" );
                for( final AbstractExecutor executor : e )
                {
                    LOGGER.info( "  " + executor.getName() );
                }
            }
        }
    }

    /***
     * Output information about the state of all executors.
     *
     * @param level The log level to use for the information.
     */
    public static void logStateOfExecutors( final Level level )
    {
        AbstractExecutor[] executorArray;
        // size() and toArray() are two calls; holding the list's monitor keeps the array size and
        // contents consistent while other threads register or deregister.
        synchronized( executors )
        {
            executorArray = executors.toArray( new AbstractExecutor[executors.size()] );
        }

        // Logging runs outside the lock because each call may block on another executor's thread,
        // which would otherwise stall addExecutor and removeExecutor.
        for( final AbstractExecutor executor : executorArray )
        {
            logStateOfExecutor( level, executor );
        }
    }

    private static void logStateOfExecutor( final Level level, final AbstractExecutor executor )
    {
        // On its own thread the state is logged directly; submitting and then calling get() from
        // here would wait on a task that only this blocked thread could run.
        if( executor.isExecutorThread() )
        {
            executor.logState( level );
        }
        else
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    executor.logState( level );
                }
            };
            try
            {
                // Blocks until the executor's thread has run logState, so each executor's state is
                // written before the next one is requested.
                executor.submit( runnable, null ).get();
            }
            catch( final RejectedExecutionException e )
            {
                executor.logger.log( level, "Executor '" + executor.getName() + "' is shut down" );
            }
            catch( final InterruptedException | ExecutionException e )
            {
                executor.logger.warn( "Executor '" + executor.getName() + "' unexpected exception reporting state", e );
            }
        }
    }

    /**
     * Four spaces per level; levels 0 to 2 return shared constants and higher ones are built, e.g.
     * level 3 gives a builder holding 12 spaces. level must not be negative, since level << 2
     * would be a negative capacity and the StringBuilder constructor throws.
     */
    protected static CharSequence getIndent( int level )
    {
        switch( level )
        {
            case 0  :
                return "";
            case 1  :
                return "    ";
            case 2  :
                return "        ";
            default :
                StringBuilder sb = new StringBuilder( level << 2 );
                while( level > 0 )
                {
                    sb.append( "    " );
                    level--;
                }

                return sb;
        }
    }

    protected final String name;
    protected final Logger logger;
    /**
     * Depth of nested dispatches and tasks on the executor thread; raised and lowered in pairs by
     * dispatchImpl and executeRunnable and read by getLogPrefix.
     */
    protected int dispatchLevel = 0;
    protected final Collection<Object> envelopeSources = new ArrayList<>();

    protected AbstractExecutor( final String name, final Logger logger )
    {
        this.name = name;
        this.logger = logger;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    public final String getName()
    {
        return name;
    }

    public abstract boolean isExecutorThread();

    /**
     * Check that the current thread is this executor's thread.
     *
     * @throws IllegalStateException if not executor thread
     */
    public void verifyExecutorThread() throws IllegalStateException
    {
        if( !isExecutorThread() )
        {
            // Stack index 0 is getStackTrace and 1 is this method, so index 2 names the caller,
            // e.g. dispatchImpl, in the message.
            final String method = Thread.currentThread().getStackTrace()[2].getMethodName();
            throw new IllegalStateException( "The " + method + "() method for executor '" + getName() + "' called on thread '" + Thread.currentThread().getName() + "'" );
        }
    }

    public final void addEnvelopeSource( final Object source )
    {
        // Off the executor thread the call is reposted to run there later, so the source is not
        // yet added when this returns; a refused execute throws RejectedExecutionException to the
        // caller.
        if( isExecutorThread() )
        {
            envelopeSources.add( source );
        }
        else
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    addEnvelopeSource( source );
                }
            });
        }
    }

    public final void removeEnvelopeSource( final Object source )
    {
        // Same thread handoff as addEnvelopeSource; ArrayList.remove drops only the first equal
        // entry, so a source added twice needs two removals.
        if( isExecutorThread() )
        {
            envelopeSources.remove( source );
        }
        else
        {
            execute(new Runnable()
            {
                @Override
                public void run()
                {
                    removeEnvelopeSource( source );
                }
            });
        }
    }

    /***
     * Shut down this executor.
     */
    public abstract void shutdown();

    @Override
    public abstract void execute( @NotNull Runnable runnable ) throws RejectedExecutionException;

    public final <T> ObservableFuture<T> submit( final Runnable runnable, @Nullable final T result ) throws RejectedExecutionException
    {
        // This executor is the notifier, so listeners on the returned future are called on its
        // thread; if execute refuses the task the exception propagates and no future is returned.
        final ExecutorTask<T> future = new ExecutorTask<>( runnable, result, this );
        execute( future );
        return future;
    }

    public final <T> ObservableFuture<T> submit( final Callable<T> callable ) throws RejectedExecutionException
    {
        final ExecutorTask<T> future = new ExecutorTask<>( callable, this );
        execute( future );
        return future;
    }

    /**
     * Dispatch the envelope through the chain of handlers starting at the given handler.
     */
    public final <Type extends Envelope> void dispatch( final EnvelopeHandler<Type> handler, final Type envelope )
    {
        dispatchImpl( handler, envelope, false );
    }

    /**
     * Dispatch the envelope through the chain of handlers starting at the given handler,
     * then release the envelope.
     */
    public final <Type extends Envelope> void dispatchAndRelease( final EnvelopeHandler<Type> handler, final Type envelope )
    {
        dispatchImpl( handler, envelope, true );
    }

    private <Type extends Envelope> void dispatchImpl( @Nullable EnvelopeHandler<Type> handler,
                                                      final Type envelope,
                                                      final boolean release )
    {
        // Throws IllegalStateException off the executor thread, before the level is raised or the
        // envelope released.
        verifyExecutorThread();

        final boolean trace = logger.isTraceEnabled();
        if( trace ) logger.trace( getLogPrefix() + "dispatching " + envelope );
        // Each handle call returns the next handler and the chain ends at null, so a null starting
        // handler runs nothing; the level is raised once for the whole chain.
        try
        {
            //noinspection ConstantConditions
            for( bumpDispatchLevel(); handler != null; handler = handler.handle( envelope ) )
            {
                if( trace ) logger.trace( getLogPrefix() + "to handler " + handler );
            }
        }
        finally
        {
            // Runs even if a handler throws, so a releasing dispatch always frees the envelope and
            // dispatchLevel returns to its previous value.
            if( release ) envelope.release();
            dropDispatchLevel();
        }
    }

    protected final void executeRunnable( final Runnable runnable )
    {
        if( logger.isTraceEnabled() ) logger.trace( getLogPrefix() + "executing task " + runnable );
        try
        {
            bumpDispatchLevel();
            runnable.run();
        }
        catch( final Throwable e )
        {
            // Any Throwable, errors included, is logged and swallowed so a failing task does not
            // propagate to whoever called executeRunnable.
            logger.error( getLogPrefix() + "task resulted in uncaught exception:", e );
        }
        finally
        {
            dropDispatchLevel();
        }
    }

    void bumpDispatchLevel()
    {
        dispatchLevel++;
    }

    void dropDispatchLevel()
    {
        dispatchLevel--;
    }

    protected final CharSequence getLogPrefix()
    {
        // Outside any dispatch, lines are prefixed with the executor name; nested lines get
        // indentation instead, e.g. level 1 gives four spaces, level 2 eight.
        if( dispatchLevel == 0 )
        {
            return "Executor '" + name + "' ";
        }
        else
        {
            return getIndent( dispatchLevel );
        }
    }

    protected abstract void logState( final Level level );
}
