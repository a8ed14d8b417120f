/*
 * Supplies thread pools built by ThreadPoolExecutorFactory from a minimum thread count, no
 * practical maximum, an idle timeout in seconds and threads from the given NamedThreadFactory;
 * subclasses can override the count and timeout.
 */
package com.meldavex.rx.service.state.executor;

import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class CachedThreadPoolFactory implements ExecutorServiceFactory<ExecutorService> {
    private final NamedThreadFactory threadFactory;

    public CachedThreadPoolFactory(NamedThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    @NotNull
    public ExecutorService start() {
        // A SynchronousQueue stores no tasks of its own; with the defaults the pool ranges from 0
        // threads up to Integer.MAX_VALUE, idling out after 5 seconds.
        return ThreadPoolExecutorFactory.build(
            getMinimumThreadCount(),
            Integer.MAX_VALUE,
            getThreadTimeoutSeconds(), TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            threadFactory,
            false
        );
    }

    protected int getMinimumThreadCount() {
        return 0;
    }

    protected long getThreadTimeoutSeconds() {
        return 5;
    }
}
