/*
 * Wraps a graphics-context id as a single int. Equality and hashing use that id alone, and both
 * debug output and toString render it as "GC " followed by hex.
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
public class RawGCONTEXT implements Serializable {

    public final @CARD32 @BITSIZE(29) @CACHE("gcCache") @TRANSLATE("XID") int xid;

    public RawGCONTEXT(final int xid) {
        this.xid = xid;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t) {
        // Integer.toHexString prints the int as unsigned with no leading zeros, so an id of
        // 0x00400001 reads "GC 400001".
        t.description("graphic-context-id", "GC " + Integer.toHexString(xid));
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final RawGCONTEXT that = (RawGCONTEXT) obj;
        return xid == that.xid;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, consistent with equals comparing only xid.
        return xid;
    }

    @Override
    public String toString() {
        return "GC " + Integer.toHexString(xid);
    }
}
