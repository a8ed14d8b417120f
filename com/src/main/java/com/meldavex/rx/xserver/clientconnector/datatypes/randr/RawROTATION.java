/*
 * Wraps a bit set of rotation and reflection flags, compared by its raw value and printed by
 * decoding the bits through the RotationType enum.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawROTATION implements Serializable {

    /**
     * The 6-bit width matches the six RotationType constants, one bit each.
     */
    @CARD16
    @BITSIZE(6)
    public final int rotation;

    public RawROTATION(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawROTATION that = (RawROTATION) o;

        return rotation == that.rotation;
    }

    @Override
    public int hashCode() {
        return rotation;
    }

    /**
     * The one-argument form prints under the fixed label "rotation".
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        debugString(protocolDebugBuilder, "rotation");
    }

    /**
     * The label overload lets containing structures print the set under their own field name, such
     * as a separate current or allowed rotation.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder, String label) {
        protocolDebugBuilder.enumSet(label, rotation, RotationType.class);
    }
}
