/*
 * An immutable value that wraps one shared-memory segment identifier for the protocol layer.
 * Equality and hash use only that identifier, and the debug output shows it in hexadecimal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
@SuppressWarnings("DeserializableClassInSecureContext")
public class RawSHMSEGMENT {
    /**
     * The annotations describe a 32-bit field with a 29-bit size, but the constructor stores any
     * int as given, with no masking or range check.
     */
    @TRANSLATE("XID")
    @CARD32
    @BITSIZE(29)
    public final int xid;

    public RawSHMSEGMENT(int xid) {
        this.xid = xid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means an instance of a subclass never equals an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) return false;

        RawSHMSEGMENT that = (RawSHMSEGMENT) o;

        if (xid != that.xid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return xid;
    }

    //region Protocol debugging

    /**
     * Append a Description of its values onto 't'
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "segment");
    }

    /**
     * Writes the id under the given label, so xid 0x2a gives "SEG 2a". Zero has no special case
     * and prints "SEG 0".
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, "SEG " + Integer.toHexString(xid));
    }
}
