/*
 * Holds the single unsigned vertex-array name of a bind call, prints it in hex for debugging, and
 * compares and hashes by that name.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_BindVertexArray implements Serializable {

    @CARD32
    public final int array;

    public RawGL_BindVertexArray(int array) {

        this.array = array;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glBindArray");
        // Printed in hex, so values at or above 2^31 still show as unsigned bit patterns rather
        // than negative numbers.
        t.hexInt("array", array);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_BindVertexArray that = (RawGL_BindVertexArray) o;

        return array == that.array;
    }

    @Override
    public int hashCode() {
        // The name itself is the hash, matching equals.
        return array;
    }
}
