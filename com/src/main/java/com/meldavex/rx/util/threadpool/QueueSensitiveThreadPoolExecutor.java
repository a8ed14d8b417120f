package com.meldavex.rx.util.threadpool;

import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Subclass of {@code ThreadPoolExecutor} that periodically examines the
 * state of the runnable queue, and if the oldest entry is older than
 * a set time spawns a new thread even when core threads are still running.
 * The purpose of this is to limit the time that tasks wait in the queue
 * when the current threads are blocked.
 */
class QueueSensitiveThreadPoolExecutor extends ThreadPoolExecutor {

	////////////////////////////////////////////////////////////////////////////////
	// Instance / Constants

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Serves as both the age limit for the oldest queued task and the period of the queue check,
	 * in milliseconds.
	 */
	private final int thresholdMs;

	private final Runnable queueCheckRunnable = new QueueCheck();

	// ThreadPoolExecutor.addWorker() is a private method that creates a new worker and starts the new thread.
	// The test is in there that determines whether to create a new thread or not
	@Nullable
	private final Method addWorkerMethod;

	////////////////////////////////////////////////////////////////////////////////
	// Instance / Fields

	private ScheduledFuture<?> future = null;

	////////////////////////////////////////////////////////////////////////////////
	// Instance / Constructors & Destructors

	QueueSensitiveThreadPoolExecutor( final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
									  final TimeUnit unit, final ThreadFactory threadFactory, final LinkedBlockingQueue<Runnable> queue, final int thresholdMs ) {
		super( corePoolSize, maximumPoolSize, keepAliveTime, unit, queue, threadFactory );
		this.thresholdMs = thresholdMs;
		// Looked up once. If it is null, the queue check is never scheduled.
		this.addWorkerMethod = getAddWorkerMethod();
	}

	private Method getAddWorkerMethod() {
		Method result;
		try {
			// Matches addWorker(Runnable firstTask, boolean core). Reflection is required because
			// the method is private.
			result = ThreadPoolExecutor.class.getDeclaredMethod( "addWorker", Runnable.class, boolean.class );
			result.setAccessible( true );
		}
		catch ( final NoSuchMethodException | InaccessibleObjectException e ) {
			result = null;
			logger.error( "Cannot access method ThreadPoolExecutor.addWorker()", e );
		}
		return result;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Instance / methods

	@Override
	public void execute( final Runnable command ) {
		// QueueCheck casts queued entries to MilliTimedRunnable, so every command must already be
		// wrapped when it reaches here.
		assert command instanceof MilliTimedRunnable;

		super.execute( command );

		// the queue check is only useful when addWorker() could be reached
		if ( this.addWorkerMethod != null ) {
			// future is guarded by this monitor. Only one timer runs at a time, and a new one is
			// started after QueueCheck cancels the old one on an empty queue.
			synchronized ( this ) {
				if ( this.future == null ) {
					// First check after thresholdMs, then one every thresholdMs.
					this.future = ThreadPoolExecutorUtil.threadPoolMonitorTimer.scheduleAtFixedRate( this.queueCheckRunnable, this.thresholdMs, this.thresholdMs, TimeUnit.MILLISECONDS );
				}
			}
		}
	}

	@Override
	public void shutdown() {
		synchronized ( this ) {
			if ( this.future != null ) {
				// cancel(false) lets a check that is already running finish.
				this.future.cancel( false );
				this.future = null;
			}
		}

		super.shutdown();
	}

	////////////////////////////////////////////////////////////////////////////////
	// Instance / class

	private class QueueCheck implements Runnable {
		@Override
		public void run() {
			final boolean timeForNewThread;

			// Same monitor as execute() and shutdown(), so future cannot be swapped while it is
			// read here.
			synchronized ( QueueSensitiveThreadPoolExecutor.this ) {
				final MilliTimedRunnable firstRunnable = (MilliTimedRunnable) QueueSensitiveThreadPoolExecutor.this.getQueue().peek();
				if ( firstRunnable == null ) {
					// An empty queue stops the timer. The next execute() schedules a new one.
					QueueSensitiveThreadPoolExecutor.this.future.cancel( false );
					QueueSensitiveThreadPoolExecutor.this.future = null;
					timeForNewThread = false;
				}
				else {
					// Example: with a 500 ms threshold, a head task queued 600 ms ago triggers a
					// new worker.
					timeForNewThread = firstRunnable.getDurationMs() > QueueSensitiveThreadPoolExecutor.this.thresholdMs;
				}
			}
			// addWorker is invoked only after the executor's monitor has been released.
			if ( timeForNewThread ) {
				try {
					assert QueueSensitiveThreadPoolExecutor.this.addWorkerMethod != null;
					// A null firstTask makes the worker take its first task from the queue.
					// core=false checks the worker count against maximumPoolSize rather than
					// corePoolSize.
					QueueSensitiveThreadPoolExecutor.this.addWorkerMethod.invoke( QueueSensitiveThreadPoolExecutor.this, null, false );
				}
				catch ( final IllegalAccessException | InvocationTargetException e ) {
					logger.error( "Failed to call method ThreadPoolExecutor.addWorker()", e );
				}
			}
		}
	}
}
