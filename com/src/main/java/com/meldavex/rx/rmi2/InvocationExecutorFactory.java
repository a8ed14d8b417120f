/*
 * Keeps one process-wide instance that counts references to a single NioExecutor and a single
 * conversation thread pool, creating each lazily on the first get. All methods synchronize on that
 * instance, so counting, creation and shutdown never interleave. After a full release, the next
 * get builds a fresh executor or pool.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the shared, reference-counted NioExecutor that carries the invocation end points' channels, and the
 * shared, reference-counted thread pool that runs their conversations. Each get must be matched by exactly one
 * release; the last release shuts the executor or pool down.
 */
final class InvocationExecutorFactory
{
	private static final Logger logger = LogManager.getLogger();
	private static final InvocationExecutorFactory instance = new InvocationExecutorFactory();

	static InvocationExecutorFactory getInstance() {
		return instance;
	}

	/**
	 * Numbers each new executor's name: the first is Invocation-1, and one created after a full
	 * release is Invocation-2.
	 */
	private int nextExecutorId = 1;
	private int executorReferences = 0;
	@Nullable
	private NioExecutor currentExecutor = null;

	private int threadPoolReferences = 0;
	@Nullable
	private ExecutorService currentThreadPool = null;

	private InvocationExecutorFactory() {}

	public synchronized NioExecutor getNioExecutor() {
		if (executorReferences == 0) {
			currentExecutor = NioExecutor.start("Invocation-" + nextExecutorId++);
		}
		executorReferences++;

		logger.trace("Reference count for executor '{}' increased to {}", currentExecutor, executorReferences);
		return currentExecutor;
	}

	public synchronized void release(NioExecutor executor) {
		// Releasing anything but the current executor, such as one already shut down, only logs a
		// warning and leaves the count as it was.
		if (currentExecutor == executor) {
			executorReferences--;

			logger.trace("Reference count for executor '{}' decreased to {}", currentExecutor, executorReferences);
			if (executorReferences == 0) {
				currentExecutor.shutdown();
				currentExecutor = null;
			}
		} else {
			logger.warn("Attempt to release non-current executor: " + executor);
		}
	}

	/**
	 * Conversations block while they wait for the remote, so the pool grows with the number of conversations
	 * at once, and idle threads end after 60 seconds.
	 */
	public synchronized Executor getThreadPool() {
		if (threadPoolReferences == 0) {
			// Zero core threads and an unbounded maximum with a SynchronousQueue: each task goes
			// straight to an idle thread or to a new one and is never queued.
			currentThreadPool = ThreadPoolExecutorFactory.build(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), new NamedThreadFactory("RMI Conversation", true), false);
		}
		threadPoolReferences++;

		logger.trace("Reference count for conversation thread pool increased to {}", threadPoolReferences);
		return currentThreadPool;
	}

	public synchronized void release(Executor threadPool) {
		// As with the executor, a pool that is not the current one is ignored apart from the
		// warning.
		if (currentThreadPool == threadPool) {
			threadPoolReferences--;

			logger.trace("Reference count for conversation thread pool decreased to {}", threadPoolReferences);
			if (threadPoolReferences == 0) {
				currentThreadPool.shutdown();
				currentThreadPool = null;
			}
		} else {
			logger.warn("Attempt to release non-current thread pool: " + threadPool);
		}
	}
}
