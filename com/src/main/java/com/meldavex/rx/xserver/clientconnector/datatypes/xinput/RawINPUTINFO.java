/*
 * Holds an id, a length and three optional class records, and the class comment expects only one
 * of them to be set. Equality and the hash cover all five fields, while the text written by
 * debugString shows only the id and the length.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One input class of a device in ListInputDevices; only the part of its class is set.
 */
@DataTypeProtocol
public class RawINPUTINFO implements Serializable {
    /**
     * CARD8 values kept in int, so they are always non-negative when they come from the wire.
     */
    @CARD8 public final int id;
    @CARD8 public final int length;
    /**
     * Any of the three may be null. The constructor does not enforce that only one is set.
     */
    @Nullable public final RawKEYINFO keyInfo;
    @Nullable public final RawBUTTONINFO buttonInfo;
    @Nullable public final RawVALUATORINFO valuatorInfo;

    public RawINPUTINFO(int id, int length, @Nullable RawKEYINFO keyInfo, @Nullable RawBUTTONINFO buttonInfo, @Nullable RawVALUATORINFO valuatorInfo) {
        this.id = id;
        this.length = length;
        this.keyInfo = keyInfo;
        this.buttonInfo = buttonInfo;
        this.valuatorInfo = valuatorInfo;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "input-info");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // The class records are not part of the text, so two unequal instances can produce the
        // same debug line.
        return "class " + id + ", length " + length;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawINPUTINFO that = (RawINPUTINFO) o;

        // Objects.equals treats two nulls as equal and compares non-null records with their own
        // equals.
        return id == that.id
                && length == that.length
                && Objects.equals(keyInfo, that.keyInfo)
                && Objects.equals(buttonInfo, that.buttonInfo)
                && Objects.equals(valuatorInfo, that.valuatorInfo);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + id;
        result = 31 * result + length;
        // Objects.hashCode of null is 0, so each absent record adds nothing beyond the
        // multiplication by 31 at the next step.
        result = 31 * result + Objects.hashCode(keyInfo);
        result = 31 * result + Objects.hashCode(buttonInfo);
        result = 31 * result + Objects.hashCode(valuatorInfo);
        return result;
    }
}
