/*
 * Wraps a fence XID as a single int, compared and hashed by that value alone, and printed in debug
 * output as the FENCE prefix followed by the id in hex, e.g. 0x10 gives "FENCE 10".
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Raw FENCE type.
 */
@DataTypeProtocol
public class RawFENCE implements Serializable {
    /**
     * Same wire annotations as the other XID wrappers: CARD32, 29 bits, translated as an XID.
     */
    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID")
    public final int xid;

    public RawFENCE(int xid) {
        this.xid = xid;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.description("fence", XID_PREFIX + " " + Integer.toHexString(xid));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawFENCE rawATOM = (RawFENCE) obj;
        return xid == rawATOM.xid;
    }

    @Override
    public int hashCode() {
        // Hashing the id itself matches equals, which compares only xid.
        return xid;
    }

    public static final String XID_PREFIX = "FENCE";
}
