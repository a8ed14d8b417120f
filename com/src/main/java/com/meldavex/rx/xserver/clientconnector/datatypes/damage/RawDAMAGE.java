/*
 * A serializable, immutable holder for one damage-object identifier. Equality and hash depend only
 * on that identifier, and the debug output prints it in hexadecimal under a fixed label.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.damage;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
@SuppressWarnings("DeserializableClassInSecureContext")
public class RawDAMAGE implements Serializable {
    /**
     * The annotations give a 32-bit field sized to 29 bits, but the constructor keeps whatever int
     * it receives.
     */
    @TRANSLATE("XID")
    @CARD32
    @BITSIZE(29)
    public final int xid;

    public RawDAMAGE(int xid) {
        this.xid = xid;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawDAMAGE that = (RawDAMAGE) obj;

        if (xid != that.xid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returning the identifier itself keeps the hash consistent with equals, which also
        // compares only that field.
        return xid;
    }

    //region Protocol debugging

    /**
     * Append a Description of its values onto 't'
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // The label is always "damage", so xid 255 prints "DAMAGE ff". Zero is printed as "DAMAGE
        // 0" rather than as None.
        t.description("damage", "DAMAGE " + Integer.toHexString(xid));
    }

}
