/*
 * Holds a 32.32 fixed-point number as a signed integral int and a fractional int that the wire
 * treats as an unsigned CARD32. Both parts are immutable, and equals and hashCode use both.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawFP3232 implements Serializable {

    /**
     * A shared zero-length array; because it is empty it cannot be modified, so one instance can
     * serve every use.
     */
    public static final RawFP3232[] EMPTY_LIST = new RawFP3232[0];
    

    public RawFP3232(int integral, int decimal) {
        this.integral = integral;
        this.decimal = decimal;
    }

    @INT32
    public final int integral;
    @CARD32
    public final int decimal;

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder, String description) {
        // An empty description gives no prefix, so the labels read integral and decimal; otherwise
        // "x" yields "x: integral".
        final String prefix = description.isEmpty() ? description : description + ": ";
        protocolDebugBuilder.decimal(prefix + "integral", integral);
        // Masking into a long prints the CARD32 as unsigned: a stored -1 shows as 4294967295.
        protocolDebugBuilder.decimal(prefix + "decimal", 0xFFFFFFFFL & decimal);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawFP3232 rawFP3232 = (RawFP3232) o;

        return decimal == rawFP3232.decimal && integral == rawFP3232.integral;

    }

    @Override
    public int hashCode() {
        int result = integral;
        result = 31 * result + decimal;
        return result;
    }
}
