/*
 * Holds one key action as six one-byte fields, each a raw unsigned value kept in an int. Nothing
 * is interpreted by type; the fields are stored, printed, compared and hashed in declaration
 * order. XKBKeyActionBlock gathers these into a flat array.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One key action of an XKB keyboard map: a type and seven bytes of data, of which six are kept here.
 */
@DataTypeProtocol
public class XKBKeyAction implements Serializable {
    /**
     * type is a raw byte, not tied to any enum here, so every field is read the same way whatever
     * its value.
     */
    @CARD8 public final int type;
    @CARD8 public final int flags;
    @CARD8 public final int mask;
    @CARD8 public final int realMods;
    /**
     * The virtual modifier mask is split over two byte fields, vmods1 and vmods2; nothing here
     * combines them into one value.
     */
    @CARD8 public final int vmods1;
    @CARD8 public final int vmods2;

    public XKBKeyAction(int type, int flags, int mask, int realMods, int vmods1, int vmods2) {
        this.type = type;
        this.flags = flags;
        this.mask = mask;
        this.realMods = realMods;
        this.vmods1 = vmods1;
        this.vmods2 = vmods2;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "action");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "type=" + type + ", " + "flags=" + flags + ", " + "mask=" + mask + ", " + "realMods=" + realMods + ", " + "vmods1=" + vmods1 + ", " + "vmods2=" + vmods2;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBKeyAction that = (XKBKeyAction) o;

        // Pure field-by-field byte comparison; two actions are equal only when all six bytes
        // match.
        return type == that.type
                && flags == that.flags
                && mask == that.mask
                && realMods == that.realMods
                && vmods1 == that.vmods1
                && vmods2 == that.vmods2;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Six fields folded with multiplier 31; all are below 256, so the total fits in an int
        // without wrapping.
        result = 31 * result + type;
        result = 31 * result + flags;
        result = 31 * result + mask;
        result = 31 * result + realMods;
        result = 31 * result + vmods1;
        result = 31 * result + vmods2;
        return result;
    }
}
