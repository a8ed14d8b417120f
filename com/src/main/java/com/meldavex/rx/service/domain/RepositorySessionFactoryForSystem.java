/*
 * Wraps a RepositorySessionFactory so that every session it hands out runs as the system user.
 * getRepositorySession builds a fresh Subject that holds only the system user principal. It passes
 * that Subject, with the caller's two flags and listener, to the wrapped factory's create.
 * Instances come only from the static create method because the constructor is private.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.service.state.NotRunningException;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositorySessionFactoryForSystem implements LocalRepositorySessionFactoryForSubject
    {
    @NotNull
    public static RepositorySessionFactoryForSystem create(RepositorySessionFactory repositorySessionFactory)
        {
        return new RepositorySessionFactoryForSystem(repositorySessionFactory);
        }

    /**
     * Builds a new Subject on every call, so separate sessions never share one principal set; the
     * system user principal is the only principal added.
     */
    public static Subject createSystemSubject()
        {
        Subject subject = new Subject();
        subject.getPrincipals().add(RxUserPrincipal.SYSTEM_USER_PRINCIPAL);
        return subject;
        }

    private final RepositorySessionFactory repositorySessionFactory;

    private RepositorySessionFactoryForSystem(RepositorySessionFactory repositorySessionFactory)
        {
        this.repositorySessionFactory = repositorySessionFactory;
        }

    @Override
    public RepositorySessionTearOff getRepositorySession(boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, @Nullable IRepositoryListener listener)
            throws NotRunningException
        {
        // A Subject is made per call. A NotRunningException from the wrapped factory reaches the
        // caller unchanged.
        Subject subject = createSystemSubject();

        return repositorySessionFactory.create(subject, removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
        }
    }
