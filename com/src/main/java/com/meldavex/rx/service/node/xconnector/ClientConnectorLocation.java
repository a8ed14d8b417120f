/*
 * Immutable serializable value pairing a node location with a client connector UUID. Equality and
 * hash cover both fields, so it works as a map or set key.
 */
package com.meldavex.rx.service.node.xconnector;

import com.meldavex.rx.service.node.location.NodeLocation;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ClientConnectorLocation implements Serializable {
    @NotNull
    private final NodeLocation nodeLocation;

    @NotNull
    private final UUID clientConnectorId;

    public ClientConnectorLocation(@NotNull NodeLocation nodeLocation, @NotNull UUID clientConnectorId) {
        this.nodeLocation = nodeLocation;
        this.clientConnectorId = clientConnectorId;
    }

    @NotNull
    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }

    @NotNull
    public UUID getClientConnectorId() {
        return clientConnectorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared instead of using instanceof, a subclass instance never
        // equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        ClientConnectorLocation that = (ClientConnectorLocation) o;

        return clientConnectorId.equals(that.clientConnectorId) && nodeLocation.equals(that.nodeLocation);

    }

    @Override
    public int hashCode() {
        // The hash is 31 times the location hash plus the id hash, which stays consistent with
        // equals.
        int result = nodeLocation.hashCode();
        result = 31 * result + clientConnectorId.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        // Renders as ClientConnectorLocation[location=...; clientConnectorId=...], with semicolons
        // separating the fields.
        return "ClientConnectorLocation[" +
                "location=" + nodeLocation +
                "; clientConnectorId=" + clientConnectorId +
                ']';
    }
}
