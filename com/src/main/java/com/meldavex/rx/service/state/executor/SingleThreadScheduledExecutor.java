/*
 * Factory for a scheduled executor that runs every task on one thread made by the given
 * NamedThreadFactory; each start() call creates a new executor.
 */
package com.meldavex.rx.service.state.executor;

import com.meldavex.rx.util.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SingleThreadScheduledExecutor implements ExecutorServiceFactory<ScheduledExecutorService> {
    private final NamedThreadFactory threadFactory;

    public SingleThreadScheduledExecutor(NamedThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public ScheduledExecutorService start() {
        return Executors.newSingleThreadScheduledExecutor(threadFactory);
    }
}
