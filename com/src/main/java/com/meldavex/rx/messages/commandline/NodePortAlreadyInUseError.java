/*
 * Error value for an address and port pair that is already in use; the two values form its two
 * message parameters, and both decide equality and hashing.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The node port is already used.
 */
public class NodePortAlreadyInUseError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_NodePortAlreadyInUse";

    @NotNull private final String address;
    private final int port;

    public NodePortAlreadyInUseError(@NotNull final String address, final int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The order is fixed: address at index 0 and port at index 1, boxed to Integer.
        return new Object[]{address, port};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final NodePortAlreadyInUseError that = (NodePortAlreadyInUseError) o;

        return address.equals(that.address) && port == that.port;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + address.hashCode();
        // The port is added directly; with an inherited hash of 1, address "a" (hash 97) and port
        // 22, the result is 128 * 31 + 22 = 3990.
        result = 31 * result + port;
        return result;
    }
}
