/*
 * Wraps a visual id as a raw int, compared and hashed by that int alone and printed for protocol
 * debugging.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawVISUALID implements Serializable {

    /**
     * Annotated as a 32-bit card limited to 29 bits; the constructor stores the int without
     * checking that limit.
     */
    @CARD32 @BITSIZE(29) @CACHE("visualCache") @TRANSLATE("Visual") public final int xid;

    public RawVISUALID(int xid) {
        this.xid = xid;
    }

    public void debugString(ProtocolDebugBuilder t) {
        debugString(t,"visual");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        // Always printed as VIS followed by unsigned hex, so xid 0x21 gives VIS 21; unlike
        // RawWINDOW there is no special text for zero, which prints as VIS 0.
        t.description(name,"VIS "+Integer.toHexString(xid));
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        final RawVISUALID that = (RawVISUALID)obj;
        return xid == that.xid;
    }

    @Override
    public int hashCode() {
        return xid;
    }
}
