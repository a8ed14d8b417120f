/*
 * Immutable wrapper for a pointer button number, with value equality and a trace printout;
 * instances compare by the number alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pointer button number (CARD8); 0 is AnyButton.
 */
@DataTypeProtocol
public class RawBUTTON implements Serializable {
    @INT8 @AUTO_CACHE public final int value;

    public RawBUTTON(int value) {
        this.value = value;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "button");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Zero prints AnyButton, and any other value prints as its number, so 3 prints 3.
        return value == 0 ? "AnyButton" : String.valueOf(value);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawBUTTON that = (RawBUTTON) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        // The number itself is the hash, so equal buttons always hash alike.
        return value;
    }
}
