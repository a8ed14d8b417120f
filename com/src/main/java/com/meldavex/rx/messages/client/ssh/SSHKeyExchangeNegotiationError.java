/*
 * Reports that no key exchange algorithm is common to client and server, holding both sides'
 * algorithm lists as strings. The lists become parameters under a fixed error key, server first,
 * and together with the base state they decide equality and hashing.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * No key exchange algorithm common to client and server.
 */
public class SSHKeyExchangeNegotiationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSHKeyExchangeNegotiation";

    @NotNull private final String serverAlgorithms;
    @NotNull private final String clientAlgorithms;

    /**
     * Takes the server list before the client list; both are stored unchanged and must be
     * non-null, since equals and hashCode call methods on them directly.
     */
    public SSHKeyExchangeNegotiationError(@NotNull final String serverAlgorithms, @NotNull final String clientAlgorithms) {
        this.serverAlgorithms = serverAlgorithms;
        this.clientAlgorithms = clientAlgorithms;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{serverAlgorithms, clientAlgorithms};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SSHKeyExchangeNegotiationError that = (SSHKeyExchangeNegotiationError) o;

        return serverAlgorithms.equals(that.serverAlgorithms) && clientAlgorithms.equals(that.clientAlgorithms);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + serverAlgorithms.hashCode();
        result = 31 * result + clientAlgorithms.hashCode();
        return result;
    }
}
