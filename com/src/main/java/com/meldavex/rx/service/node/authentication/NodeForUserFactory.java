package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.location.NodeLocation;

/**
 * Provides a means by which Clients can obtain a NodeForUser.
 */
public interface NodeForUserFactory
    {
    /**
     * After authenticating the user, a facade reference to the node is provided
     * back to the caller.
     *
     * @param location node for determining where to connect.
     * @throws RXException if the connection could not be established, or if there was an authentication failure.
     */
    NodeForUser connect(NodeLocation location) throws RXException;
    }
