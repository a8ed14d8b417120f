/*
 * Wraps a single 32-bit request parameter, printing it in decimal and comparing it by value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plain integer carried with a request, such as a length or a mask, traced in decimal.
 */
@DataTypeProtocol
public class RawIntegerParam implements Serializable {
    /**
     * A CARD32 kept in a Java int, so values above 2147483647 are stored as negative numbers.
     * toString prints the signed form, so 0xFFFFFFFF shows as -1.
     */
    @CARD32 public final int value;

    public RawIntegerParam(int value) {
        this.value = value;
    }

    /**
     * There is no default label, so every caller must supply one.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.decimal(name, value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawIntegerParam that = (RawIntegerParam) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
