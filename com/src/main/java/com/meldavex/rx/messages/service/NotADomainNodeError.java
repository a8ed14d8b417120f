/*
 * Signals that a host runs no domain node, giving the key ERROR_NotADomainNode and the host name
 * as the sole message parameter.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The host does not run a domain node.
 */
public class NotADomainNodeError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NotADomainNode";

    @NotNull private final String host;

    public NotADomainNodeError(@NotNull final String host) {
        this.host = host;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{host};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final NotADomainNodeError that = (NotADomainNodeError) o;

        return host.equals(that.host);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the host hash into the base hash as 31 * base + host, matching the fields equals
        // compares.
        result = 31 * result + host.hashCode();
        return result;
    }
}
