/*
 * Wraps a 32-bit set of mode flags that is compared by its raw bits and decoded into ModeFlag
 * names for debug output.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

/**
 * Set of mode flags for randr
 */
@DataTypeProtocol
public class RawSETofMODE_FLAGS implements Serializable {

    /**
     * The full CARD32 bitmask fits in an int. A set top bit makes the value negative, but equality
     * and hashing use the raw bits, so this has no effect.
     */
    @CARD32
    public final int value;

    public RawSETofMODE_FLAGS(int rawValue) {
        this.value = rawValue;
    }

    /**
     * No default label exists here, so callers always supply the field name.
     */
    public void debugAsEnum(ProtocolDebugBuilder t, String label) {
        t.enumSet(label, value, ModeFlag.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawSETofMODE_FLAGS that = (RawSETofMODE_FLAGS) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
