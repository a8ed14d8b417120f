/*
 * Wraps one GLX pbuffer identifier as an immutable, serializable value whose identity is its int
 * id. The annotations tag the field as a 32-bit card with 29 significant bits, marked for XID
 * translation. debugString prints the id in hex under the label GLX Pbuffer.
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

@DataTypeProtocol
public class RawGLX_PBUFFER implements Serializable {

    @CARD32
    @TRANSLATE("XID")
    @BITSIZE(29)
    public final int xid;

    public RawGLX_PBUFFER(final int xid) {
        this.xid = xid;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t)
    {
        t.hexInt("GLX Pbuffer", xid);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawGLX_PBUFFER rawPBUFFER = (RawGLX_PBUFFER) o;

        return xid == rawPBUFFER.xid;

    }

    @Override
    public int hashCode() {
        // The id is the hash, consistent with equals comparing only xid.
        return xid;
    }
}
