/*
 * Holds one picture identifier as an immutable int and gives it value equality, so instances
 * compare and hash by that number alone. The two debugString overloads write the identifier into a
 * ProtocolDebugBuilder, and the one-argument form passes the label "picture" to the two-argument
 * form. Zero is shown as None and any other value in hex.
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

/**
 *
 * PICTURE
 *
 * 0: none
 *
 * >0: value
 *
 * 29 encoded bits. This is done by the XID type.
 */
@DataTypeProtocol
public class RawPICTURE implements Serializable {
    /**
     * Equality and hashing rest solely on this number, so two instances built from the same id are
     * interchangeable as map keys.
     */
    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID")
    public final int value;

    public RawPICTURE(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawPICTURE that = (RawPICTURE) o;

        if (value != that.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which stays consistent with equals because equals compares
        // only value.
        return value;
    }

    public void debugString(ProtocolDebugBuilder t) {
        debugString(t, "picture");
    }

    /**
     * Example: value 0x2a prints as "PICTURE 2a", since Integer.toHexString gives lowercase digits
     * without leading zeros; a negative int prints as its unsigned 32-bit hex form.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        if( value == 0 )
            t.description( name, "None" );
        else
            t.description( name, "PICTURE " + Integer.toHexString( value ) );
    }

}
