/*
 * Wraps a picture format identifier as a single CARD32 value. Equality and hashing depend only on
 * that integer. Two debugString overloads print it: one under a default label and one under a
 * caller-given name, with zero shown as None and other values in hex.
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
 * Wrap an XID, the picture format identifier
 *
 */
@SuppressWarnings({"PublicField", "UtilityClass"})
@DataTypeProtocol
public class RawPICTFORMAT implements Serializable {

    @CARD32
    @BITSIZE(29)
    @TRANSLATE("XID")
    public final int value;

    public RawPICTFORMAT(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawPICTFORMAT that = (RawPICTFORMAT) o;

        return value == that.value;

    }

    @Override
    public int hashCode() {
        // Returning the value itself keeps equal formats on equal hashes.
        return value;
    }

    public void debugString(ProtocolDebugBuilder t) {
        // Supplies the default label for callers that do not name the field.
        debugString(t, "picture format");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        // Zero prints as None; any other value prints in hex without a prefix, so 255 appears as
        // "PICFORMAT ff".
        if (value == 0) {
            t.description(name, "None");
        } else {
            t.description(name, "PICFORMAT " + Integer.toHexString(value));
        }
    }
}
