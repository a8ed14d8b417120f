/*
 * Connects only to one LocalNode. A location whose id matches that node's location id is logged in
 * through localNode.loginAsUser, and any other location fails with InvalidNodeAddressException.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.node.location.NodeLocation;

import org.jetbrains.annotations.NotNull;

/**
 * A {@code NodeForUserFactory} implementation that will only allow a connection to the specified {@code LocalNode}.
 */
public class LocalNodeForUserFactory implements NodeForUserFactory {
    private final LocalNode localNode;

    @NotNull
    public static LocalNodeForUserFactory getInstance(LocalNode localNode) {
        return new LocalNodeForUserFactory(localNode);
    }

    private LocalNodeForUserFactory(LocalNode localNode) {
        this.localNode = localNode;
    }

    @Override
    public synchronized NodeForUser connect(NodeLocation location) throws RXException {
        // Matching is by location id alone; the location's concrete type and address are not
        // examined.
        if (location.getLocationId().equals(localNode.getLocationId())) {
            return localNode.loginAsUser();
        }
        throw new InvalidNodeAddressException(location);
    }
}
