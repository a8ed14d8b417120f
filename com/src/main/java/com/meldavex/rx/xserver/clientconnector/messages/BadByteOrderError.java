/*
 * Reports a connection that opened with an unexpected byte-order byte. It keeps that byte and
 * supplies it, with a fixed resource key, through the two protected overrides. Equality and
 * hashing add the byte to whatever the superclass compares.
 */
package com.meldavex.rx.xserver.clientconnector.messages;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An X client opened its connection with a byte-order byte other than 'B' (0x42) or 'l' (0x6c).
 */
public class BadByteOrderError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_BadByteOrder";

    private final byte byteOrder;

    public BadByteOrderError(final byte byteOrder) {
        this.byteOrder = byteOrder;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // Masks with 0xFF because Java bytes are signed. Byte -1 would otherwise give
        // "0xffffffff"; masked, it gives "0xff". toHexString omits leading zeros, so byte 0x0A
        // becomes "0xa".
        return new Object[]{"0x" + Integer.toHexString(byteOrder & 0xFF)};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Both the superclass state and the stored byte must match for two errors to be equal.
        if (!super.equals(o)) return false;

        final BadByteOrderError that = (BadByteOrderError) o;

        return byteOrder == that.byteOrder;
    }

    @Override
    public int hashCode() {
        // Adds the byte unmasked, so a negative byte contributes a negative value. It stays
        // consistent with equals, because equal bytes add the same amount.
        int result = super.hashCode();
        result = 31 * result + byteOrder;
        return result;
    }
}
