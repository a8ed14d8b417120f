/*
 * Wraps a window id as a raw int, compared and hashed by that int alone, with zero shown as None
 * in both debug output and toString.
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
public class RawWINDOW implements Serializable {

    @CARD32 @BITSIZE(29) @CACHE("windowCache") @TRANSLATE("XID") public final int xid;

    public RawWINDOW(int xid) {
        this.xid = xid;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t,"window");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        // Zero is printed as None instead of a hex id.
        if ( xid == 0 ) {
            t.description(name,"None");
        } else {
            // The hex is unsigned and unpadded, so xid 0x400001 prints as WIN 400001.
            t.description(name,"WIN "+Integer.toHexString(xid));
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        final RawWINDOW that = (RawWINDOW)obj;
        return xid == that.xid;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, which agrees with equals comparing only xid.
        return xid;
    }

    @Override
    public String toString() {
        // Gives the same text as debugString, so logged windows read the same way as protocol
        // debug lines.
        return xid == 0 ? "None" : "WIN " + Integer.toHexString(xid);
    }
}
