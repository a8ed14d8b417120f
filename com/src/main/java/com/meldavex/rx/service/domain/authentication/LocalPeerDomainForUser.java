/*
 * Declares a per-user domain view for peers in the same process, marked as not remotable. It adds
 * sharing of sessions by id and a repository session factory per node.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.ServiceInterface;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;
import com.meldavex.rx.service.state.NotRunningException;

import java.util.UUID;

@ServiceInterface(remotable = false)
public interface LocalPeerDomainForUser extends DomainForUser
{
    /**
     * Narrows the return type to IRepositorySession for local callers.
     */
    @Override
    IRepositorySession getRepositorySession(final boolean removeObjectsAddedOnClose, final boolean viewLogicallyDeletedObjects, final IRepositoryListener listener) throws NotRunningException;

    void shareSession(UUID sessionId) throws RXException;

    void unshareSession(UUID sessionId) throws RXException;

    /**
     * Returns the session factory this view uses for the given node principal.
     */
    LocalRepositorySessionFactoryForSubject getRepositorySessionFactoryForNode(RxNodePrincipal node);
}
