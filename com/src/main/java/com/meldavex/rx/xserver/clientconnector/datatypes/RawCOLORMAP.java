/*
 * Immutable wrapper for a colormap id, with value equality and a trace printout in which 0 prints
 * as None.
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

/**
 * A colormap resource id.
 */
@DataTypeProtocol
public class RawCOLORMAP implements Serializable {
    @CARD32 @BITSIZE(29) @CACHE("colormapCache") @TRANSLATE("XID") public final int xid;

    public RawCOLORMAP(int xid) {
        this.xid = xid;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "colormap");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Nonzero ids print in lowercase hex without leading zeros, so 0x400001 prints as CMAP
        // 400001; a negative int prints as its unsigned 32-bit hex.
        return xid == 0 ? "None" : "CMAP " + Integer.toHexString(xid);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawCOLORMAP that = (RawCOLORMAP) o;

        // Only the id is compared, so two wrappers of the same colormap are equal.
        return xid == that.xid;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which matches equals.
        return xid;
    }
}
