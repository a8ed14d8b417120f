/*
 * Immutable wrapper for an atom id as it appears on the wire, with value equality and a trace
 * printout that shows the atom's name when the trace context knows it.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An atom id as carried in the protocol. The value is the atom number; 0 is None.
 */
@DataTypeProtocol
public class RawATOM implements Serializable {
    /**
     * Stored as a Java int, so ids above the signed range read as negative; equality and hashing
     * still use the raw bits.
     */
    @CARD32 @BLOCKSIZE(7) public final int value;

    public RawATOM(int value) {
        this.value = value;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "atom");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        // The atom table of the trace context names the atom when it knows it.
        Atom atom = value == 0 ? null : t.getContext().atomFactory.getAtom(value);
        t.atom(name, atom, value);
    }

    @Override
    public String toString() {
        return "ATOM " + value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawATOM that = (RawATOM) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which stays consistent with equals.
        return value;
    }
}
