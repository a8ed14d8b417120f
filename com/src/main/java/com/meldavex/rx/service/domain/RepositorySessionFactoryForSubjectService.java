/*
 * Exports a LocalRepositorySessionFactoryForSubject as a remote service on an invocation end
 * point. start constructs and exports the service in one step, each getRepositorySession call is
 * passed to the local factory unchanged, and shutdown unexports the service.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.rmi2.AbstractService;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.service.state.NotRunningException;

import org.jetbrains.annotations.NotNull;

public class RepositorySessionFactoryForSubjectService extends AbstractService implements RepositorySessionFactoryForSubject {
    private final LocalRepositorySessionFactoryForSubject factory;

    @NotNull
    public static RepositorySessionFactoryForSubjectService start(InvocationEndPoint endPoint, LocalRepositorySessionFactoryForSubject factory) {
        // Construction is private, so every instance is exported as soon as it is created.
        RepositorySessionFactoryForSubjectService service = new RepositorySessionFactoryForSubjectService(endPoint, factory);
        service.export();
        return service;
    }

    private RepositorySessionFactoryForSubjectService(InvocationEndPoint endPoint, LocalRepositorySessionFactoryForSubject factory) {
        super(endPoint);
        this.factory = factory;
    }

    @Override
    public IRepositorySession getRepositorySession(boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, IRepositoryListener listener) throws NotRunningException {
        // All three arguments go to the wrapped factory as received, including a null listener,
        // and its NotRunningException propagates to the caller.
        return factory.getRepositorySession(removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
    }

    public void shutdown() {
        unexport();
    }
}
