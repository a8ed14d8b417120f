/*
 * Node principal type, identified in strings as rx-node: followed by a UUID.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RxNodePrincipal extends RxPrincipal {

    public static final String RX_NODE = "rx-node:";

    /**
     * Strips the prefix and parses the rest with UUID.fromString; a missing prefix or malformed
     * UUID raises IllegalArgumentException.
     */
    public static RxNodePrincipal fromIdentityString(String stringId) throws IllegalArgumentException {
        if (stringId.startsWith(RX_NODE)) {
            String uuidString = stringId.substring(RX_NODE.length());
            return new RxNodePrincipal(UUID.fromString(uuidString));
        } else {
            throw new IllegalArgumentException("Invalid rx-node principal: " + stringId);
        }
    }

    public RxNodePrincipal(@NotNull UUID id) {
        super(id);
    }

    @Override
    public String getTypeName() {
        return RX_NODE;
    }
}
