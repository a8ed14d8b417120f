package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.location.NodeLocation;

/**
 * Remote interface of the domain controller for users.
 */
public interface DomainControllerForUser extends RemoteDomainForUser {

    /**
     * Get the best available node for a new session.
     */
    NodeLocation getBestNodeForSession() throws RXException, InvocationException;
}
