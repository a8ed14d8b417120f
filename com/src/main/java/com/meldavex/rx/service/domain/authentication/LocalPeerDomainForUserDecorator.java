/*
 * Each method forwards its call, arguments and result unchanged to the wrapped
 * LocalPeerDomainForUser, and the class holds no state beyond that reference. A subclass can
 * override any single method and inherit the rest.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;
import com.meldavex.rx.service.state.NotRunningException;

import java.util.UUID;

import javax.security.auth.Subject;

public class LocalPeerDomainForUserDecorator implements LocalPeerDomainForUser
{
    /**
     * Every call goes to this instance, and no checks are added, so a null passed to the
     * constructor fails only on first use.
     */
    private final LocalPeerDomainForUser domain;

    public LocalPeerDomainForUserDecorator(final LocalPeerDomainForUser domain)
    {
        this.domain = domain;
    }

    @Override
    public IRepositorySession getRepositorySession(final boolean removeObjectsAddedOnClose, final boolean viewLogicallyDeletedObjects, final IRepositoryListener listener) throws NotRunningException
    {
        // Exceptions from the wrapped domain, including NotRunningException, pass straight
        // through.
        return domain.getRepositorySession(removeObjectsAddedOnClose, viewLogicallyDeletedObjects, listener);
    }

    @Override
    public void shareSession(final UUID sessionId) throws RXException
    {
        // Sharing and unsharing are handled entirely by the wrapped domain.
        domain.shareSession(sessionId);
    }

    @Override
    public void unshareSession(final UUID sessionId) throws RXException
    {
        domain.unshareSession(sessionId);
    }

    @Override
    public LocalRepositorySessionFactoryForSubject getRepositorySessionFactoryForNode(final RxNodePrincipal node)
    {
        return domain.getRepositorySessionFactoryForNode(node);
    }

    @Override
    public UUID getUserId() throws InvocationException
    {
        return domain.getUserId();
    }

    @Override
    public String getUserName() throws InvocationException
    {
        return domain.getUserName();
    }

    @Override
    public Subject getSubject() throws InvocationException
    {
        return domain.getSubject();
    }

    @Override
    public void release() throws InvocationException
    {
        // Releasing the decorator releases the wrapped instance directly, so the wrapper has no
        // separate lifetime.
        domain.release();
    }
}
