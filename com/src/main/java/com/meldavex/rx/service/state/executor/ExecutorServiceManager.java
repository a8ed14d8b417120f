/*
 * Ties an executor's lifetime to the StatefulObject lifecycle: beforeStart asks the factory for a
 * new executor and stores it, get() hands it out only while RUNNING, and afterShutdown clears the
 * reference before shutting the executor down.
 */
package com.meldavex.rx.service.state.executor;

import com.meldavex.rx.service.state.AbstractStatefulReference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecutorServiceManager<Type extends ExecutorService> extends AbstractStatefulReference<Type> {
    private static final Logger logger = LogManager.getLogger();

    private final ExecutorServiceFactory<Type> factory;

    public ExecutorServiceManager(ExecutorServiceFactory<Type> factory) {
        super(logger);
        this.factory = factory;
    }

    @Override
    protected void beforeStart() {
        set(factory.start());
    }

    @Override
    protected void afterShutdown() {
        Type executor = set(null);
        if (executor != null) {
            executor.shutdown();

            // Wait up to 30 seconds, then bail.
            try {
                // Waits at most 30 seconds; on timeout or interruption the executor is only logged
                // and left, so the owner's shutdown() still completes.
                boolean terminated = executor.awaitTermination(30, TimeUnit.SECONDS);
                if (!terminated) {
                    logger.warn("Executor did not terminate after 30 seconds: " + executor);
                }
            } catch (InterruptedException e) {
                logger.warn("Interrupted while awaiting executor shutdown: " + executor);
            }
        }
    }
}
