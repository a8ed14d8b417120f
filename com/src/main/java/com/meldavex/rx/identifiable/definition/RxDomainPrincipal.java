/*
 * Domain principal type, identified in strings as rx-domain: followed by a UUID; getTypeName
 * returns that prefix.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RxDomainPrincipal extends RxPrincipal {

    public static final String RX_DOMAIN = "rx-domain:";

    /**
     * Strips the prefix and parses the rest with UUID.fromString; a missing prefix or malformed
     * UUID raises IllegalArgumentException.
     */
    public static RxDomainPrincipal fromIdentityString(String stringId) throws IllegalArgumentException {
        if (stringId.startsWith(RX_DOMAIN)) {
            String uuidString = stringId.substring(RX_DOMAIN.length());
            return new RxDomainPrincipal(UUID.fromString(uuidString));
        } else {
            throw new IllegalArgumentException("Invalid rx-domain principal: " + stringId);
        }
    }

    public RxDomainPrincipal(@NotNull UUID id) {
        super(id);
    }

    @Override
    public String getTypeName() {
        return RX_DOMAIN;
    }
}
