/*
 * Wraps a glyphset identifier as a single CARD32 value. Equality and hashing depend only on that
 * integer, so instances work as map keys. The debug output shows zero as None and any other value
 * in hex.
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
 * This represents the XID for a render extension "GLYPHSET".
 *
 */
@SuppressWarnings({"PublicField", "UtilityClass"})
@DataTypeProtocol
public class RawGLYPHSET implements Serializable {

    // One CARD32 value, matching the 4 bytes the glyph item classes add for a glyphset body.
    public static final int SIZE_BYTES = 4;

    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID")
    public final int value;

    public RawGLYPHSET(int value) { this.value = value; }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawGLYPHSET that = (RawGLYPHSET) o;

        return value == that.value;

    }

    // Returning the value itself keeps equal instances on equal hashes.
    @Override
    public int hashCode() { return value; }


    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // Zero prints as None; other values print in hex with no prefix, so 26 appears as
        // "GLYPHSET 1a".
        if (value == 0) {
            t.description("glyphset", "None");
        } else {
            t.description("glyphset", "GLYPHSET " + Integer.toHexString(value));
        }
    }

}
