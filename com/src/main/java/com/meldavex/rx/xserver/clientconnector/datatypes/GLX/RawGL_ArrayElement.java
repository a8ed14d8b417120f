/*
 * Holds the single unsigned index argument of an array-element call, prints it for debugging, and
 * compares and hashes by that index.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_ArrayElement implements Serializable {

    /**
     * Unsigned on the wire but held in a signed int. Indices at or above 2^31 therefore print as
     * negative numbers in the decimal debug output.
     */
    @CARD32
    public final int index;

    public RawGL_ArrayElement(int index) {

        this.index = index;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glArrayElement");
        t.decimal("index", index);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_ArrayElement that = (RawGL_ArrayElement) o;

        return index == that.index;
    }

    @Override
    public int hashCode() {
        // The index itself serves as the hash, consistent with equals.
        return index;
    }
}
