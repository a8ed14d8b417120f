/*
 * Holds four keyboard group numbers as shorts. toString, equals and hashCode all cover the same
 * four fields in the same order, and debugString writes the text as one description entry named
 * "group" unless another name is given.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput 2 keyboard group state of an event: base, latched, locked and effective group.
 */
@DataTypeProtocol
public class RawGROUP_INFO implements Serializable {
    /**
     * CARD8 on the wire, kept in a short, which holds the whole 0 to 255 range as positive values.
     */
    @CARD8 public final short baseGroup;
    @CARD8 public final short latchedGroup;
    @CARD8 public final short lockedGroup;
    @CARD8 public final short effectiveGroup;

    public RawGROUP_INFO(short baseGroup, short latchedGroup, short lockedGroup, short effectiveGroup) {
        this.baseGroup = baseGroup;
        this.latchedGroup = latchedGroup;
        this.lockedGroup = lockedGroup;
        this.effectiveGroup = effectiveGroup;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "group");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints the numbers in decimal, for example "base 1, latched 0, locked 2, effective 3".
        return "base " + baseGroup + ", latched " + latchedGroup + ", locked " + lockedGroup + ", effective " + effectiveGroup;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawGROUP_INFO that = (RawGROUP_INFO) o;

        // All four values are compared as primitives, so equality rests only on these fields.
        return baseGroup == that.baseGroup
                && latchedGroup == that.latchedGroup
                && lockedGroup == that.lockedGroup
                && effectiveGroup == that.effectiveGroup;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Each short is widened to int before it is added. For base 1, latched 0, locked 2 and
        // effective 3: 1, then 31, then 963, then 29856.
        result = 31 * result + baseGroup;
        result = 31 * result + latchedGroup;
        result = 31 * result + lockedGroup;
        result = 31 * result + effectiveGroup;
        return result;
    }
}
