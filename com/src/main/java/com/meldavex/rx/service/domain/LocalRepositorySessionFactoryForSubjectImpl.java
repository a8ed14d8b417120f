/*
 * Binds one Subject to a RepositorySessionFactory, so that every session requested through it is
 * created for that subject. The caller's flags and listener are passed on unchanged.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.service.state.NotRunningException;

import javax.security.auth.Subject;

public class LocalRepositorySessionFactoryForSubjectImpl implements LocalRepositorySessionFactoryForSubject {

    /**
     * Fixed at construction, so all sessions from this instance act for the same subject.
     */
    private final Subject subject;
    private final RepositorySessionFactory factory;

    public LocalRepositorySessionFactoryForSubjectImpl(Subject subject, RepositorySessionFactory factory) {
        this.subject = subject;
        this.factory = factory;
    }

    @Override
    public RepositorySessionTearOff getRepositorySession(boolean removeObjectsAddedOnClose,
            boolean viewLogicallyDeletedObjects, IRepositoryListener listener) throws NotRunningException {
        // Delegates directly, which means a NotRunningException from the underlying factory
        // reaches the caller as is.
        return factory.create(subject, removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
    }
}
