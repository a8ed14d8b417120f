/*
 * Provides one process-wide scheduled executor for repository work, reached through getInstance().
 * It is built when the class initialises, and its private constructor stops any other instance
 * from being made.
 */
package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticScheduledExecutorService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RepositoryScheduledExecutorService extends StaticScheduledExecutorService {
    private final static Logger logger = LogManager.getLogger();
    private static final NamedThreadFactory threadFactory = new NamedThreadFactory("Repository Scheduler", true);
    /**
     * Declared after the logger and thread factory because static fields initialise in the order
     * they are written and the constructor logs. Placed earlier, it would find the logger still
     * null.
     */
    private final static RepositoryScheduledExecutorService executorService = new RepositoryScheduledExecutorService();

    public static RepositoryScheduledExecutorService getInstance() {
        return executorService;
    }

    private RepositoryScheduledExecutorService() {
        super();

        logger.debug("Started executor for repository scheduler.");
    }

    @Override
    protected ScheduledExecutorService create() {
        // A single worker thread means scheduled repository tasks run one at a time.
        return Executors.newSingleThreadScheduledExecutor(threadFactory);
    }
}
