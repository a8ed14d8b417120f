/*
 * Holds the four fields of an XInput 2 scroll class as immutable values, gives them one debug text
 * line, and compares and hashes them field by field, deferring to RawFP3232 for the increment.
 * scrollType is a plain int whose meaning comes from the ScrollType enum named in its annotation.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The scroll class of an XInput 2 device: the valuator that scrolls, how, and the increment of one scroll unit.
 */
@DataTypeProtocol
public class RawSCROLL_CLASS implements Serializable {
    @CARD16 public final int number;
    @CARD16 @ENUM(ScrollType.class) public final int scrollType;
    @CARD32 public final int flags;
    /**
     * Declared not null; equals, hashCode and toString call it without a null check.
     */
    @NotNull public final RawFP3232 increment;

    public RawSCROLL_CLASS(int number, int scrollType, int flags, @NotNull RawFP3232 increment) {
        this.number = number;
        this.scrollType = scrollType;
        this.flags = flags;
        this.increment = increment;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "scroll-class");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Flags print in hex without leading zeros, e.g. 5 as "5" and -1 as "ffffffff", because
        // Integer.toHexString reads the int as unsigned; the increment prints through its own
        // toString.
        return "valuator " + number + ", type " + scrollType + ", flags " + Integer.toHexString(flags) + ", increment " + increment;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawSCROLL_CLASS that = (RawSCROLL_CLASS) o;

        // Equal objects give equal hashes because equals and hashCode combine the same four
        // fields.
        return number == that.number
                && scrollType == that.scrollType
                && flags == that.flags
                && increment.equals(that.increment);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + number;
        result = 31 * result + scrollType;
        result = 31 * result + flags;
        result = 31 * result + increment.hashCode();
        return result;
    }
}
