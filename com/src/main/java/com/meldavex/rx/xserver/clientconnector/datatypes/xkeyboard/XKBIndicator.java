/*
 * Stores one indicator's map as eight raw unsigned values: flags, the group and modifier selectors
 * with their masks, and a controls mask. No field is decoded into bits or enums. Each stays an int
 * holding the wire value, and all eight take part in equality and hashing in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The map of one XKB indicator: what drives it and which state it shows.
 */
@DataTypeProtocol
public class XKBIndicator implements Serializable {
    @CARD8 public final int flags;
    @CARD8 public final int whichGroups;
    @CARD8 public final int groups;
    @CARD8 public final int whichMods;
    @CARD8 public final int mods;
    @CARD8 public final int realMods;
    /**
     * virtualMods is 16 bits wide, unlike the one-byte real modifier mask beside it.
     */
    @CARD16 public final int virtualMods;
    /**
     * controls is a CARD32 held in a Java int, so a value with the top bit set prints as negative
     * in toString.
     */
    @CARD32 public final int controls;

    public XKBIndicator(int flags, int whichGroups, int groups, int whichMods, int mods, int realMods, int virtualMods, int controls) {
        this.flags = flags;
        this.whichGroups = whichGroups;
        this.groups = groups;
        this.whichMods = whichMods;
        this.mods = mods;
        this.realMods = realMods;
        this.virtualMods = virtualMods;
        this.controls = controls;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "indicator");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "flags=" + flags + ", " + "whichGroups=" + whichGroups + ", " + "groups=" + groups + ", " + "whichMods=" + whichMods + ", " + "mods=" + mods + ", " + "realMods=" + realMods + ", " + "virtualMods=" + virtualMods + ", " + "controls=" + controls;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBIndicator that = (XKBIndicator) o;

        // Plain int comparisons; the masks must match bit for bit, so two maps that select the
        // same state through different bits are not equal.
        return flags == that.flags
                && whichGroups == that.whichGroups
                && groups == that.groups
                && whichMods == that.whichMods
                && mods == that.mods
                && realMods == that.realMods
                && virtualMods == that.virtualMods
                && controls == that.controls;
    }

    @Override
    public int hashCode() {
        // Example with only flags 1 set: 1 is then multiplied by 31 seven times, with any int
        // overflow wrapping silently.
        int result = 0;
        result = 31 * result + flags;
        result = 31 * result + whichGroups;
        result = 31 * result + groups;
        result = 31 * result + whichMods;
        result = 31 * result + mods;
        result = 31 * result + realMods;
        result = 31 * result + virtualMods;
        result = 31 * result + controls;
        return result;
    }
}
