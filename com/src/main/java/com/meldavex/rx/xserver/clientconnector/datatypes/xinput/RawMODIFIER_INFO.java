/*
 * Four 32-bit modifier words, always handled in base, latched, locked, effective order. toString
 * prints them in hex, equals and hashCode cover all four, and debugString writes the text as one
 * entry named "mods" by default.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput 2 modifier state of an event: base, latched, locked and effective modifiers.
 */
@DataTypeProtocol
public class RawMODIFIER_INFO implements Serializable {
    /**
     * CARD32 held in int. Words with the top bit set are negative in Java but compare and hash as
     * plain ints.
     */
    @CARD32 public final int baseMods;
    @CARD32 public final int latchedMods;
    @CARD32 public final int lockedMods;
    @CARD32 public final int effectiveMods;

    public RawMODIFIER_INFO(int baseMods, int latchedMods, int lockedMods, int effectiveMods) {
        this.baseMods = baseMods;
        this.latchedMods = latchedMods;
        this.lockedMods = lockedMods;
        this.effectiveMods = effectiveMods;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "mods");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Each word goes through Integer.toHexString: base 4, latched 0, locked 2 and effective 6
        // give "base 4, latched 0, locked 2, effective 6".
        return "base " + Integer.toHexString(baseMods) + ", latched " + Integer.toHexString(latchedMods) + ", locked " + Integer.toHexString(lockedMods) + ", effective " + Integer.toHexString(effectiveMods);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawMODIFIER_INFO that = (RawMODIFIER_INFO) o;

        return baseMods == that.baseMods
                && latchedMods == that.latchedMods
                && lockedMods == that.lockedMods
                && effectiveMods == that.effectiveMods;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // For 4, 0, 2 and 6: 4, then 124, then 3846, then 119232. Larger words overflow and wrap
        // silently, which is harmless for a hash.
        result = 31 * result + baseMods;
        result = 31 * result + latchedMods;
        result = 31 * result + lockedMods;
        result = 31 * result + effectiveMods;
        return result;
    }
}
