/*
 * Creates repository sessions that share one repository and one notification executor. The
 * repository is read through a StatefulReference and the executor through an
 * ExecutorServiceManager. That manager is registered with addStateful in the constructor, so this
 * StatefulObject handles it as one of its stateful parts. Each create call fetches both, builds a
 * RepositorySession for the given subject, flags and listener, and returns it wrapped in a
 * RepositorySessionTearOff.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.StatefulReference;
import com.meldavex.rx.service.state.executor.ExecutorServiceFactory;
import com.meldavex.rx.service.state.executor.ExecutorServiceManager;
import com.meldavex.rx.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RepositorySessionManager extends StatefulObject implements RepositorySessionFactory
    {
    private static final Logger logger = LogManager.getLogger();

    /**
     * A single static thread factory shared by every manager built through create;
     * getThreadFactory exposes the same instance.
     */
    private static final NamedThreadFactory threadFactory = new NamedThreadFactory("Notifier", true);

    public static RepositorySessionManager create(StatefulReference<Repository> repository)
        {
        return new RepositorySessionManager(repository, new RepositorySessionThreadPoolFactory(threadFactory));
        }

    public static NamedThreadFactory getThreadFactory()
        {
        return threadFactory;
        }

    private final StatefulReference<Repository> repositoryReference;
    private final ExecutorServiceManager<ExecutorService> executorManager;

    private RepositorySessionManager(StatefulReference<Repository> repositoryReference, ExecutorServiceFactory<ExecutorService> executorFactory)
        {
        super(logger);

        this.repositoryReference = repositoryReference;

        // The executor factory given by create is a RepositorySessionThreadPoolFactory, so the
        // managed executor uses its minimum thread count and timeout.
        this.executorManager = new ExecutorServiceManager<ExecutorService>(executorFactory);

        addStateful(executorManager);
        }

    @Override
    public RepositorySessionTearOff create(Subject subject, boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, @Nullable IRepositoryListener listener) throws NotRunningException
        {
        // Both lookups happen before the session is built, so a NotRunningException leaves no
        // partly built session behind.
        Repository repository = repositoryReference.get();
        ExecutorService executor = executorManager.get();

        RepositorySession session = new RepositorySession(subject, repository, listener, executor, removeObjectsAddedOnClose, viewLogicallyDeletedObjects);

        // Callers receive the tear-off wrapper, not the RepositorySession itself.
        return new RepositorySessionTearOff(session);
        }
    }
