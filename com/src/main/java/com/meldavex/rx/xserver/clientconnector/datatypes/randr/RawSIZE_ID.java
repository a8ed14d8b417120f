/*
 * Wraps a 16-bit index that selects a screen size. It is compared by value and printed as a
 * decimal under a label the caller gives.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawSIZE_ID implements Serializable {

    /**
     * An int holds the full unsigned CARD16 range of 0 to 65535 without the sign issues of a
     * short.
     */
    @CARD16
    public final int sizeID;

    public RawSIZE_ID(int sizeID) {
        this.sizeID = sizeID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawSIZE_ID that = (RawSIZE_ID) o;

        return sizeID == that.sizeID;
    }

    @Override
    public int hashCode() {
        return sizeID;
    }

    /**
     * Only a labeled form exists, so each containing structure chooses the field name printed.
     */
    public void debugString(ProtocolDebugBuilder protocolDebugBuilder, String label) {
        protocolDebugBuilder.decimal(label, sizeID);
    }
}
