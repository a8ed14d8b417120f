package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.authentication.NodeForUser;

import java.util.UUID;

/**
 * Peer domain interface for a guest, combining the remote domain and node views of the user.
 */
public interface PeerDomainForGuest extends RemoteDomainForUser, NodeForUser {

    /**
     * @return The instance id of the location for which this service is intended to be used.
     * @throws InvocationException Thrown if there is a communications problem with the server.
     */
    UUID getLocationId() throws InvocationException;

    /**
     * Obtain the instance ID of the session which is intended to be used by this guest.
     *
     * @return The session instance ID of the session intended for this guest.
     * @throws InvocationException Thrown if there is a communications problem with the server.
     */
    UUID getSessionId() throws RXException, InvocationException;

}
