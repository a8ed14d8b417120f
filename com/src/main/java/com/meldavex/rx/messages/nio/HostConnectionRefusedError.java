/*
 * Carries a refused-connection failure as an RXError value: a fixed key plus the host and protocol
 * strings, handed back through getParameters. Instances compare and hash by exact class, base
 * state and both strings, so two errors for the same host and protocol are interchangeable in sets
 * and maps.
 */
package com.meldavex.rx.messages.nio;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The host refused the connection for the given protocol.
 */
public class HostConnectionRefusedError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_HostConnectionRefused";

    @NotNull private final String host;
    @NotNull private final String protocol;

    public HostConnectionRefusedError(@NotNull final String host, @NotNull final String protocol) {
        this.host = host;
        this.protocol = protocol;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // Host comes first and protocol second; swapping them changes which value sits at each
        // index.
        return new Object[]{host, protocol};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final HostConnectionRefusedError that = (HostConnectionRefusedError) o;

        return host.equals(that.host) && protocol.equals(that.protocol);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + host.hashCode();
        result = 31 * result + protocol.hashCode();
        return result;
    }
}
