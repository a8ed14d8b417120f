/*
 * Wraps one GLX drawable identifier as an immutable, serializable value whose identity is its int
 * id. The annotations tag the field as a 32-bit card with 29 significant bits, marked for XID
 * translation. Other request types embed it and call debugString, which prints the id in hex as
 * GLX DRW.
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
public class RawGLX_DRAWABLE implements Serializable {

    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID")
    public final int id;

    public RawGLX_DRAWABLE(int val) {
        id = val;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t)
    {
        t.hexInt("GLX DRW", id);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawGLX_DRAWABLE that = (RawGLX_DRAWABLE) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // The id is the hash, consistent with equals comparing only id.
        return id;
    }

}
