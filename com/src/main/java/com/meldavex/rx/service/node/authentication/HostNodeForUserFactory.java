package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.address.HostNodeAddress;

import javax.security.auth.callback.CallbackHandler;

/**
 * Interface for factory to connect a client to a specific node.
 */
public interface HostNodeForUserFactory {
    /**
     * Connects the client to the node address and returns a HostNodeForUser.
     * @param address
     * @param callbackHandler for entering password
     * @return HostNodeForUser
     * @throws RXException
     */
    HostNodeForUser connect(HostNodeAddress address, CallbackHandler callbackHandler) throws RXException;
}
