/*
 * Wraps one region XID, annotated as a 29-bit CARD32 that is translated as an XID and tied to
 * regionCache. Equality and hashing use only that id, and debugString prints zero as None.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xfixes;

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
public class RawREGION implements Serializable {
    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID") // of Type int
    @CACHE("regionCache")
    public final int xid;

    public RawREGION(int xid) {
        this.xid = xid;
    }

    /**
     * Uses the lowercase default label region.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "region");
    }

    /**
     * Zero prints as None. Any other id prints as RGN followed by lowercase hex without leading
     * zeros; for example, xid 4194306 gives RGN 400002.
     */
    public void debugString(ProtocolDebugBuilder t, String name) {
        if (xid == 0) {
            t.description(name, "None");
        } else {
            t.description(name, "RGN " + Integer.toHexString(xid));
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawREGION that = (RawREGION) o;

        if (xid != that.xid) return false;

        return true;
    }

    /**
     * Returns xid directly, so equal regions always share a hash.
     */
    @Override
    public int hashCode() {
        return xid;
    }
}
