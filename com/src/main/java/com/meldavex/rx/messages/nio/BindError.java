/*
 * Reports that a server socket could not be bound to an address, and carries that address string
 * as the only parameter. Equality requires the same class, equal base state and the same address
 * text. The hash mixes the address into the base hash.
 */
package com.meldavex.rx.messages.nio;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A server socket could not be bound to the given address.
 */
public class BindError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_Bind";

    /**
     * Kept as text, so equality depends on how the address was written rather than on the endpoint
     * it resolves to.
     */
    @NotNull private final String address;

    public BindError(@NotNull final String address) {
        this.address = address;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{address};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final BindError that = (BindError) o;

        // Relies on the annotated non-null address string.
        return address.equals(that.address);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + address.hashCode();
        return result;
    }
}
