/*
 * Wraps an alarm XID as a single int that sets equality, the hash and the text form; toString and
 * debugString both render it as the ALARM prefix followed by the id in hex.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Raw ALARM XID
 *
 * @see com.meldavex.rx.xserver.clientconnector.datatypes.RawXID
 */
@DataTypeProtocol
public class RawALARM implements Serializable {
    /**
     * The annotations describe the wire form: a CARD32 value with a 29-bit size, translated as an
     * XID.
     */
    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID")
    public final int xid;

    public RawALARM(final int xid) {
        this.xid = xid;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawALARM rawATOM = (RawALARM) obj;
        return xid == rawATOM.xid;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, matching equals, which compares only xid.
        return xid;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.description("alarm", toString());
    }

    @Override
    public String toString() {
        // For example, xid 0x1a00005 gives "ALARM 1a00005"; a negative int prints as eight hex
        // digits of its two's complement.
        return XID_PREFIX + " " + Integer.toHexString(xid);
    }

    public static final String XID_PREFIX = "ALARM";
}
