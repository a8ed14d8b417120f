/*
 * Holds one GLX window identifier as an immutable value. It prints the identifier in hex for
 * protocol debugging. Equality and hashing use that identifier alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GLXWindow is of type XID, which itself is defined as CARD29 in the X11 protocol spec.
 */

@DataTypeProtocol
public class RawGLX_WINDOW implements Serializable {

    /**
     * The annotations mark a 29-bit value carried in a 32-bit unsigned wire field and looked up
     * through XID translation. The Java int stores it unchanged, and the constructor does no range
     * check.
     */
    @BITSIZE(29)
    @CARD32
    @TRANSLATE("XID")
    public final int xid;

    public RawGLX_WINDOW(int xid) {
        this.xid = xid;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.hexInt("GLXWindow", xid);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGLX_WINDOW that = (RawGLX_WINDOW) o;

        return xid == that.xid;
    }

    @Override
    public int hashCode() {
        // The identifier itself is the hash, so two equal windows always hash alike, as equals
        // requires.
        return xid;
    }
}
