/*
 * An immutable, serializable CRTC identifier whose equality and hash depend only on the id. The
 * debug output treats id zero as no CRTC.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
@SuppressWarnings("DeserializableClassInSecureContext")
public class RawCRTC implements Serializable {
    /**
     * The annotations describe a 32-bit field of 29 bits, but the constructor stores the int
     * unchecked.
     */
    @TRANSLATE("XID")
    @CARD32
    @BITSIZE(29)
    public final int xid;

    public RawCRTC(int xid) {
        this.xid = xid;
    }

    //region Protocol debugging

    /**
     * Append a Description of its values onto 't'
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // Uses "CRTC" as the default label.
        debugString(t, "CRTC");
    }

    /**
     * Zero prints "None" under the label, and any other value prints in hex, so 0x40 gives "CRTC
     * 40". A negative int prints as eight hex digits of two's complement, so -1 gives "CRTC
     * ffffffff".
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        if (xid == 0) {
            t.description(name, "None");
        } else {
            t.description(name, "CRTC " + Integer.toHexString(xid));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawCRTC that = (RawCRTC) o;

        if (xid != that.xid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return xid;
    }
}
