/*
 * Wraps one barrier XID, annotated as a 29-bit CARD32 that is translated as an XID. Equality and
 * hashing use only that id, and debugString prints zero as None.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawBARRIER implements Serializable {
    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID") // of Type int
    public final int xid;

    public RawBARRIER(int xid) {
        this.xid = xid;
    }

    /**
     * Uses the default label Barrier.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "Barrier");
    }

    /**
     * Zero prints as None. Any other id prints as BAR followed by lowercase hex without leading
     * zeros; for example, xid 2097153 gives BAR 200001.
     */
    public void debugString(ProtocolDebugBuilder t, String name) {
        if (xid == 0) {
            t.description(name, "None");
        } else {
            t.description(name, "BAR " + Integer.toHexString(xid));
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawBARRIER rawBARRIER = (RawBARRIER) o;

        if (xid != rawBARRIER.xid) return false;

        return true;
    }

    /**
     * The id itself is the hash, which matches equals comparing only xid.
     */
    @Override
    public int hashCode() {
        return xid;
    }
}
