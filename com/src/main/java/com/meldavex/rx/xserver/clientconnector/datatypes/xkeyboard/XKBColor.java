/*
 * Carries one named color as a 16-bit byte count followed by its 8-bit string; equality and
 * hashing use both fields, while debug output shows only the string.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class XKBColor {


    /**
     * Nothing ties colorLength to color.length(), so the caller must pass the byte count that the
     * string is written or read with.
     */
    public XKBColor(int colorLength, @NotNull String color) {
        this.colorLength= colorLength;
        this.color = color;
    }

    /**
     * length of string in bytes
     *
     */
    @CARD16
    public final int colorLength;

    /**
     * The count expression reads colorLength from the same object, and padOffset 2 equals the size
     * of that CARD16 field.
     */
    @NotNull
    @STRING8(value="that.colorLength", padOffset = 2)  // <-- length of preceeding fields;
    public final String color;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XKBColor that = (XKBColor) o;

        return colorLength == that.colorLength && color.equals(that.color);
    }

    @Override
    public int hashCode() {
        int result = colorLength;
        result = 31 * result + color.hashCode();
        return result;
    }

    public void debugString(ProtocolDebugBuilder t) {
                t.string("color", color);
    }
}
