/*
 * Immutable reference to a glyphable resource by its XID, compared and hashed by that id alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLYPHABLE implements Serializable {
    /**
     * Annotated as a CARD32 limited by BITSIZE to 29 bits and tagged for XID translation; the
     * field itself holds the raw int.
     */
    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID") public final int xid;

    public RawGLYPHABLE(int xid) {
        this.xid = xid;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawGLYPHABLE that = (RawGLYPHABLE) obj;

        return xid == that.xid;

    }

    @Override
    public int hashCode() {
        return xid;
    }

    /**
     * Always labels the line "glyphable" and prints the id in bare hex with no 0x prefix; for
     * example, 255 prints as "XID ff".
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.description("glyphable","XID "+ Integer.toHexString(xid));
    }
}
