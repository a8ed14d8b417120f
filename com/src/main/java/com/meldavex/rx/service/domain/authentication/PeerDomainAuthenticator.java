package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.security.Authenticator;

import java.util.UUID;

/**
 * Authenticator that lets a peer log in to the domain as a guest.
 */
public interface PeerDomainAuthenticator extends Authenticator
{
    /**
     * Logs in to the domain as a guest for the given session, and returns a domain object.
     *
     * @param sessionId The session Id for the session.
     * @return A PeerDomainForGuest for the guest.
     */
    PeerDomainForGuest loginAsGuest(UUID sessionId) throws InvocationException, RXException;
}
