package com.meldavex.rx.service.state.executor;

import java.util.concurrent.ExecutorService;

/**
 * Starts an executor service (thread pool).
 */
public interface ExecutorServiceFactory<Type extends ExecutorService> {
    /**
     * ExecutorServiceManager calls this once per start, from beforeStart().
     */
    Type start();
}
