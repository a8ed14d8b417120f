/*
 * Immutable, serializable value that identifies one client starter by three things: its node, the
 * client connector it belongs to and its own id. Equality and hashing use all three fields, so
 * instances work as map keys and compare equal after serialization.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.service.node.location.NodeLocation;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ClientStarterLocation implements Serializable {
    @NotNull private final NodeLocation nodeLocation;
    @NotNull private final UUID clientConnectorId;
    @NotNull private final UUID clientStarterId;

    public ClientStarterLocation(@NotNull NodeLocation nodeLocation, @NotNull UUID clientConnectorId, @NotNull UUID clientStarterId) {
        this.nodeLocation = nodeLocation;
        this.clientConnectorId = clientConnectorId;
        this.clientStarterId = clientStarterId;
    }

    @NotNull
    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }

    @NotNull
    public UUID getClientConnectorId() {
        return clientConnectorId;
    }

    @NotNull
    public UUID getClientStarterId() {
        return clientStarterId;
    }

    
    @NotNull
    @Override
    public String toString() {
        // Output form: ClientStarterLocation[location=<node>; clientConnectorId=<uuid>;
        // clientStarterId=<uuid>].
        return "ClientStarterLocation[" +
            "location=" + nodeLocation +
            "; clientConnectorId=" + clientConnectorId +
            "; clientStarterId=" + clientStarterId +
            "]";
    }

    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientStarterLocation that = (ClientStarterLocation) o;

        // The UUIDs are checked before the node location, but the order does not change the
        // result, because all three fields must match.
        if (!clientConnectorId.equals(that.clientConnectorId)) return false;
        if (!clientStarterId.equals(that.clientStarterId)) return false;
        if (!nodeLocation.equals(that.nodeLocation)) return false;

        return true;
    }

    
    @Override
    public int hashCode() {
        // 31-multiplier fold: the result is hash(node)*961 + hash(connector)*31 + hash(starter),
        // wrapping on int overflow. It stays consistent with equals because both use the same
        // three fields.
        int result = nodeLocation.hashCode();
        result = 31 * result + clientConnectorId.hashCode();
        result = 31 * result + clientStarterId.hashCode();
        return result;
    }
}
