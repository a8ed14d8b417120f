/*
 * Immutable holder for the three color flags of a color store request, each read by mask from the
 * low bits of one byte, with value equality and a trace printout.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The do-red (1), do-green (2) and do-blue (4) flags of StoreColors and StoreNamedColor.
 */
@DataTypeProtocol
public class RawBOOLDoColors implements Serializable {
    /**
     * Only bits 0 to 2 are read as flags; any other set bits are kept and still count in equals
     * and hashCode.
     */
    @CARD8 @BITSIZE(3) public final byte doBits;

    public RawBOOLDoColors(byte doBits) {
        this.doBits = doBits;
    }

    public boolean doRed() {
        return (doBits & 1) != 0;
    }

    public boolean doGreen() {
        return (doBits & 2) != 0;
    }

    public boolean doBlue() {
        return (doBits & 4) != 0;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "do-colors");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Lists the set flags in red, green, blue order, so doBits 5 prints DoRed DoBlue and
        // doBits 0 prints nothing.
        return (doRed() ? "DoRed " : "") + (doGreen() ? "DoGreen " : "") + (doBlue() ? "DoBlue" : "");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawBOOLDoColors that = (RawBOOLDoColors) o;

        return doBits == that.doBits;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The byte is sign-extended when added, so a byte with its top bit set hashes as a
        // negative number.
        result = 31 * result + doBits;
        return result;
    }
}
