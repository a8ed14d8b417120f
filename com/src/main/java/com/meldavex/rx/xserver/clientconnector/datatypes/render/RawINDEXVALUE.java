/*
 * Pairs a CARD32 pixel value with the RawCOLOR it maps to. Equality and hashing combine both
 * fields and tolerate a null color. toString builds a "Pixel ... -> color" line, and debugString
 * passes that line to the debug builder under the caller's name.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pixel value together with the color it maps to.
 *
 */
@SuppressWarnings({"UtilityClass", "PublicField", "AbbreviationAsWordInName"})
@DataTypeProtocol
public class RawINDEXVALUE implements Serializable {

    @CARD32
    public final int pixel;

    public final RawCOLOR color;

    public RawINDEXVALUE(int pixel, RawCOLOR color) {
        this.pixel = pixel;
        this.color = color;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        RawINDEXVALUE that = (RawINDEXVALUE) o;

        // A null color only equals a null color; otherwise RawCOLOR.equals decides.
        return pixel == that.pixel
                && !(color != null ? !color.equals(that.color) : that.color != null);

    }

    @Override
    public int hashCode() {
        // The pixel seeds the hash and a null color adds 0, consistent with equals.
        int result = pixel;
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        // Reuses toString so the debug line and plain string output cannot drift apart.
        t.description(name, toString());
    }

    @Override
    public String toString() {
        //noinspection StringWithoutLocalizedKey
        return "Pixel " + ProtocolDebugBuilder.hexPrefixedValue(pixel, 10) + " -> " + color;
    }

}
