/*
 * Builds thread pools that wrap submitted tasks with a RunnableFactory and raise start, finish and
 * rejection events through a ThreadPoolEventForwarder. Each pool is returned inside a
 * ThreadPoolExecutorStatistics that is registered with that forwarder. Both build methods follow
 * the same order: create the forwarder and the wrapper factory, subclass the executor to raise
 * events, apply the core-thread timeout setting, then decorate. A pool whose maximum size is not
 * Integer.MAX_VALUE also gets a stall monitor scheduled on a timer.
 */
package com.meldavex.rx.util.threadpool;

import com.meldavex.rx.util.NamedSingleThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static factory class for building ThreadPoolExecutor instances
 * wrapped with statistics and stalled-pool monitoring.
 */
public class ThreadPoolExecutorFactory {

    /**
     * The maximum is raised to at least the core size. For example, core 4 with maximum 2 yields a
     * pool of 4 to 4 threads instead of the IllegalArgumentException that ThreadPoolExecutor
     * throws when the maximum is below the core size.
     */
    public static ExecutorService build( final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
                                         final TimeUnit unit, final BlockingQueue<Runnable> workQueue, final NamedSingleThreadFactory threadFactory,
                                         final boolean allowCoreThreadTimeout ) {

        // Needed in anon class. (Handles events and delegates to listeners)
        final ThreadPoolEventForwarder eventForwarder = new ThreadPoolEventForwarder();

        // Wraps submitted runnables; untimed for a synchronous queue
        final RunnableFactory runnableFactory = buildRunnableFactory( workQueue instanceof SynchronousQueue );

        // build the thread pool and hook into the API
        final ThreadPoolExecutor executor = new ThreadPoolExecutor( corePoolSize, Math.max( corePoolSize, maximumPoolSize ), keepAliveTime, unit, workQueue, threadFactory ) {

            @Override
            public void execute( final Runnable command ) {
                try {
                    // Wrapping happens here, before queuing, so a timed runnable's clock starts at
                    // submission and its measured duration includes the time spent waiting in the
                    // queue.
                    super.execute( runnableFactory.build( command ) );
                } catch ( RejectedExecutionException e ) {
                    // Listeners are told about the rejection, and the exception is still rethrown
                    // to the caller.
                    eventForwarder.onRejectedTask();
                    throw e;
                }
            }

            @Override
            protected void beforeExecute( Thread t, Runnable r ) {
                // Listeners see a task's start after the superclass hook and its finish before the
                // superclass hook. The Runnable they receive is the wrapped one, not the caller's
                // original task.
                super.beforeExecute( t, r );
                eventForwarder.onBeforeExecute( t, r);
            }

            @Override
            protected void afterExecute( Runnable r, final Throwable t ) {
                eventForwarder.onAfterExecute( r, t );
                super.afterExecute( r, t );
            }
        };

        configureThreadPool( executor, allowCoreThreadTimeout );

        return decorateWithMBeanMonitor( eventForwarder, executor, runnableFactory );
    }

    /**
     * Always uses timed wrappers, because the queue-sensitive executor casts each queued entry to
     * MilliTimedRunnable to read its age. thresholdMs serves as both the age limit and the period
     * between checks.
     */
    public static ExecutorService buildQueueSensitive( final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
                                                       final TimeUnit unit, final LinkedBlockingQueue<Runnable> workQueue, final NamedSingleThreadFactory threadFactory,
                                                       final boolean allowCoreThreadTimeout, final int thresholdMs) {

        // Needed in anon class. (Handles events and delegates to listeners)
        final ThreadPoolEventForwarder eventForwarder = new ThreadPoolEventForwarder();

        // Wraps submitted runnables in timed runnables
        final RunnableFactory runnableFactory = buildRunnableFactory( false );

        // build the thread pool and hook into the API
        final ThreadPoolExecutor executor = new QueueSensitiveThreadPoolExecutor( corePoolSize, Math.max( corePoolSize, maximumPoolSize ), keepAliveTime, unit, threadFactory, workQueue, thresholdMs ) {

            @Override
            public void execute( final Runnable command ) {
                try {
                    // The wrapped task reaches QueueSensitiveThreadPoolExecutor.execute, which may
                    // start the periodic queue check.
                    super.execute( runnableFactory.build( command ) );
                } catch ( final RejectedExecutionException e ) {
                    eventForwarder.onRejectedTask();
                    throw e;
                }
            }

            @Override
            protected void beforeExecute( final Thread t, Runnable r ) {
                super.beforeExecute( t, r );
                eventForwarder.onBeforeExecute( t, r);
            }

            @Override
            protected void afterExecute( Runnable r, final Throwable t ) {
                eventForwarder.onAfterExecute( r, t );
                super.afterExecute( r, t );
            }
        };

        configureThreadPool( executor, allowCoreThreadTimeout );

        return decorateWithMBeanMonitor( eventForwarder, executor, runnableFactory );
    }

    private static void configureThreadPool( final ThreadPoolExecutor executor, final boolean allowCoreThreadTimeout ) {
        executor.allowCoreThreadTimeOut( allowCoreThreadTimeout );
    }

    private static ExecutorService decorateWithMBeanMonitor(final ThreadPoolEventForwarder eventForwarder, final ThreadPoolExecutor executor, final RunnableFactory runnableFactory) {
        // wrap, register to receive events and return
        final ThreadPoolExecutorStatistics wrapper = new ThreadPoolExecutorStatistics( executor, runnableFactory );
        // The statistics wrapper receives pool events only through this registration.
        eventForwarder.register( wrapper );

        // Only bounded pools are monitored; an unbounded (cached) pool is skipped.
        if ( executor.getMaximumPoolSize() != Integer.MAX_VALUE ) {
            // Monitor the thread pool for 'stalled' states.
            new ThreadPoolExecutorUtil.MonitorForStalledPool( wrapper ).scheduleWithTimer();
        }
        
        // Callers get the statistics wrapper, not the underlying executor.
        return wrapper;
    }

    private static RunnableFactory buildRunnableFactory( final boolean isSynchronousQueue ) {
         // A SynchronousQueue hands each task directly to a thread, so there is no queue wait to
         // measure.
         return isSynchronousQueue ? new RunnableFactoryUnTimed() : new RunnableFactoryTimed();
    }

    private ThreadPoolExecutorFactory() {
    }
}
