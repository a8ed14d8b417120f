/*
 * Holds one map entry of an XKB key type: the active flag, the modifier mask with its real and
 * virtual parts, and the level it selects. Entries are immutable, print as plain numbers in debug
 * output, and compare and hash over all five fields, delegating to the mask objects for three of
 * them.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of an XKB key type map: the modifiers that select a level.
 */
@DataTypeProtocol
public class RawKTMapEntry implements Serializable {
    /**
     * XKBConstants builds its entries with active 1, mask and realMods equal, and no virtual
     * modifiers.
     */
    @CARD8 public final int active;
    @NotNull public final RawKEY_MASK mask;
    /**
     * In XKBConstants the level counts from 0, the base level, so level 1 is the Shift level of a
     * TWO_LEVEL key.
     */
    @CARD8 public final int level;
    @NotNull public final RawKEY_MASK realMods;
    @NotNull public final RawV_MOD_MASK virtualMods;

    public RawKTMapEntry(int active, @NotNull RawKEY_MASK mask, int level, @NotNull RawKEY_MASK realMods, @NotNull RawV_MOD_MASK virtualMods) {
        this.active = active;
        this.mask = mask;
        this.level = level;
        this.realMods = realMods;
        this.virtualMods = virtualMods;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "map-entry");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Masks print through getValue as unsigned numbers, e.g. a mask byte of 0x81 as 129.
        return "active=" + active + ", mask=" + mask.getValue() + ", level=" + level + ", realMods=" + realMods.getValue() + ", virtualMods=" + virtualMods.getValue();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKTMapEntry that = (RawKTMapEntry) o;

        return active == that.active
                && mask.equals(that.mask)
                && level == that.level
                && realMods.equals(that.realMods)
                && virtualMods.equals(that.virtualMods);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + active;
        result = 31 * result + mask.hashCode();
        result = 31 * result + level;
        result = 31 * result + realMods.hashCode();
        result = 31 * result + virtualMods.hashCode();
        return result;
    }
}
