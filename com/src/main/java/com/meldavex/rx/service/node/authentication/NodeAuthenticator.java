package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.security.Authenticator;

/**
 * Provides the Rx.Service specific ability to talk to login.
 */
public interface NodeAuthenticator extends Authenticator
    {
    /**
     * Authenticate the calling client, and grant the ability to manage the node as a user.
     *
     * @return A facade interface to manage this Node
     * @throws InvocationException
     * @throws RXException
     */
    NodeForUser loginAsUser() throws InvocationException, RXException;

    /**
     * Authenticate the calling client, and grant the ability to manage the node as the domain controller.
     *
     * @return A facade interface to interact with the domain of which this node is a part
     * @throws InvocationException
     * @throws RXException
     */
    NodeForDomain loginAsDomain() throws InvocationException, RXException;
    }
