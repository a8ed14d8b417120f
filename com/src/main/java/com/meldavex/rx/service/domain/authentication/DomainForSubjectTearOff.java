/*
 * Binds one Subject to a domain and tracks the repository sessions opened on its behalf so they
 * can be released together. Each session created through getRepositorySession is wrapped in a
 * reference that adds itself to a shared list when constructed and can remove itself later. When
 * this tear-off is unexported, every session still returned by its reference is released and the
 * list is emptied, and only then does the base class finish. All access to the list synchronizes
 * on the list itself.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.bind.model.WeakListener;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.service.domain.Domain;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.util.IdentityArrayList;

import java.util.List;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

/**
 * {@link DomainForSubjectTearOff} represents a domain for a specific user.
 */
abstract class DomainForSubjectTearOff<DomainType extends Domain> extends AbstractTearOff implements LocalRepositorySessionFactoryForSubject
{
    protected final Subject subject;
    protected final DomainType domain;

    /**
     * Guarded by its own monitor; entries are added and removed only through
     * WeakRepositorySessionReference.
     */
    protected final List<WeakRepositorySessionReference> repositorySessions;

    protected DomainForSubjectTearOff(final Subject subject, final DomainType domain)
    {
        this.subject = subject;
        this.domain = domain;

        this.repositorySessions = new IdentityArrayList<WeakRepositorySessionReference>();
    }

    @Override
    public RepositorySessionTearOff getRepositorySession(final boolean removeObjectsAddedOnClose, final boolean viewLogicallyDeletedObjects, final IRepositoryListener listener) throws NotRunningException
    {
        // The session comes from the domain's own factory and is created for this tear-off's
        // subject.
        RepositorySessionTearOff result = domain.getRepositorySessionFactory().create(subject, removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
        // The reference is not stored here, because its constructor registers it in
        // repositorySessions, and that is what ties the session to this tear-off.
        new WeakRepositorySessionReference(result);
        return result;
    }

    @Override
    protected void unexported()
    {
        synchronized (this.repositorySessions)
        {
            for (final WeakRepositorySessionReference repositorySessionRef : this.repositorySessions)
            {
                AbstractTearOff tearOff = repositorySessionRef.get();
                // Entries whose referent is no longer available return null and are skipped.
                if (tearOff != null)
                {
                    tearOff.release();
                }
            }
    
            this.repositorySessions.clear();
        }

        // Base unexport runs only after all tracked sessions have been released.
        super.unexported();
    }

    private final class WeakRepositorySessionReference extends WeakListener<AbstractTearOff>
    {
        private WeakRepositorySessionReference(@NotNull final AbstractTearOff referent)
        {
            super (referent);
            register();
        }

        @Override
        protected void registerImpl()
        {
            synchronized (DomainForSubjectTearOff.this.repositorySessions)
            {
                DomainForSubjectTearOff.this.repositorySessions.add(this);
            }
        }

        @Override
        protected void unregisterImpl()
        {
            synchronized (DomainForSubjectTearOff.this.repositorySessions)
            {
                DomainForSubjectTearOff.this.repositorySessions.remove(this);
            }
        }
    }
}
