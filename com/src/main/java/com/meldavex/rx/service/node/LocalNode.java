package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.node.authentication.LocalNodeForUser;

/**
 * The node for a local user.
 * The node should be disconnected to remove the observable instances (session, xserver, xconnector) and the node itself from the shared repository
 */
public interface LocalNode extends Node {
    /**
     * Gives a per-user view of this local node.
     */
    LocalNodeForUser loginAsUser() throws RXException;

    /**
     * Pairs with disconnect, which removes what was published through this repository session
     * factory.
     */
    void connect(RepositorySessionFactoryForSubject repositorySessionFactory) throws RXException;

    void disconnect();
}
