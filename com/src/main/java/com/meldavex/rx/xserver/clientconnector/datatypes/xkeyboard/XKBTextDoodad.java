/*
 * Carries a text doodad's box size, color index and two length-prefixed strings, text and font.
 * Each STRING8 field takes its length from the CARD16 field just before it, and equality and
 * hashing cover both the lengths and the strings.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a text doodad after the common doodad fields: its size, color, text and font.
 */
@DataTypeProtocol
public class XKBTextDoodad implements Serializable {
    @CARD16 public final int width;
    @CARD16 public final int height;
    @CARD8 public final int colorNdx;
    /**
     * textLength is kept as its own field and compared in equals, so two doodads with the same
     * text but different stored lengths are unequal; the constructor does not derive it from
     * text.length().
     */
    @CARD16 public final int textLength;
    /**
     * Dereferenced directly in equals and hashCode, so a null text throws NullPointerException
     * there.
     */
    @STRING8("that.textLength") @NotNull public final String text;
    @CARD16 public final int fontLength;
    /**
     * font follows the same rule as text: its length comes from fontLength, it is compared by
     * String.equals, and a null value throws in equals and hashCode.
     */
    @STRING8("that.fontLength") @NotNull public final String font;

    public XKBTextDoodad(int width, int height, int colorNdx, int textLength, @NotNull String text, int fontLength, @NotNull String font) {
        this.width = width;
        this.height = height;
        this.colorNdx = colorNdx;
        this.textLength = textLength;
        this.text = text;
        this.fontLength = fontLength;
        this.font = font;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "text-doodad");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Strings are printed unquoted, so a text containing a comma and a space can look like a
        // field boundary in the debug output.
        return "width=" + width + ", " + "height=" + height + ", " + "colorNdx=" + colorNdx + ", " + "textLength=" + textLength + ", " + "text=" + text + ", " + "fontLength=" + fontLength + ", " + "font=" + font;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBTextDoodad that = (XKBTextDoodad) o;

        return width == that.width
                && height == that.height
                && colorNdx == that.colorNdx
                && textLength == that.textLength
                && text.equals(that.text)
                && fontLength == that.fontLength
                && font.equals(that.font);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + colorNdx;
        result = 31 * result + textLength;
        result = 31 * result + text.hashCode();
        result = 31 * result + fontLength;
        result = 31 * result + font.hashCode();
        return result;
    }
}
