/*
 * Holds an XKB modifier definition as three immutable mask objects, prints their numeric values
 * for debug output, and compares and hashes through the masks' own equals and hashCode.
 * XKBConstants uses it for the modifiers of each key type, with mask and realMods built from the
 * same value and no virtual modifiers.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XKB modifier definition: the effective mask with its real and virtual modifiers.
 */
@DataTypeProtocol
public class RawMOD_DEF implements Serializable {
    @NotNull public final RawKEY_MASK mask;
    @NotNull public final RawKEY_MASK realMods;
    @NotNull public final RawV_MOD_MASK virtualMods;

    public RawMOD_DEF(@NotNull RawKEY_MASK mask, @NotNull RawKEY_MASK realMods, @NotNull RawV_MOD_MASK virtualMods) {
        this.mask = mask;
        this.realMods = realMods;
        this.virtualMods = virtualMods;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "mods");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // getValue gives the masks unsigned, so a real-modifier byte of 0x80 shows as 128, not
        // -128.
        return "mask=" + mask.getValue() + ", realMods=" + realMods.getValue() + ", virtualMods=" + virtualMods.getValue();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawMOD_DEF that = (RawMOD_DEF) o;

        // All three masks must match, so two definitions with the same effective mask but
        // different real or virtual parts are not equal.
        return mask.equals(that.mask)
                && realMods.equals(that.realMods)
                && virtualMods.equals(that.virtualMods);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + mask.hashCode();
        result = 31 * result + realMods.hashCode();
        result = 31 * result + virtualMods.hashCode();
        return result;
    }
}
